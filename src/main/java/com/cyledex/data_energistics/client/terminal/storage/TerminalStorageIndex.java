/*
 * Keeps the client's copy of terminal storage entries, updated from incremental NBT packets by
 * apply, and builds a filtered, sorted, immutable view of them on request through project. Both
 * methods share the dirty flag: apply sets it only when an entry is really added, changed or
 * removed, and project sets it when any view setting changes. project rebuilds and re-sorts the
 * view only while that flag is set. The remaining accessors read the latest results, including the
 * server-reported total and pending state.
 */
package com.cyledex.data_energistics.client.terminal.storage;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.GenericStack;

import com.cyledex.data_energistics.client.terminal.search.TerminalSearchQuery;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectImmutableList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectSet;

import java.util.Comparator;
import java.util.Objects;

import net.minecraft.core.HolderLookup;
import net.minecraft.locale.Language;
import net.minecraft.nbt.CompoundTag;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

@NullMarked
public final class TerminalStorageIndex {
    /**
     * Linked map keyed by resource, so entries are iterated in insertion order before sorting.
     */
    private final Object2ObjectLinkedOpenHashMap<AEKey, Entry> entries = new Object2ObjectLinkedOpenHashMap<>();
    /**
     * A new list is assigned only when the visible contents change, so the same instance is
     * returned across projections that change nothing.
     */
    private ObjectList<Entry> projected = ObjectImmutableList.of();
    /**
     * Starts below any non-negative revision, so the first packet is always applied.
     */
    private long revision = -1L;
    private boolean dirty = true;
    private boolean pending;
    private int total;
    private String query = "", sort = "name", filter = "all";
    private ObjectSet<AEKeyType> types = ObjectSet.of();
    private ObjectSet<AEKey> excluded = ObjectSet.of();
    private boolean descending;
    private Language language = Language.getInstance();
    private TerminalSearchQuery search = new TerminalSearchQuery("");

    public void apply(CompoundTag data, HolderLookup.Provider registries) {
        if (!data.contains("storage_revision"))
            return;
        // An older revision is dropped entirely; an equal one still refreshes pending and total
        // but skips entry changes, e.g. revision 5 arriving twice updates only the counters the
        // second time.
        var incoming = data.getLong("storage_revision");
        if (incoming < revision)
            return;
        pending = data.getBoolean("storage_pending");
        total = data.getInt("storage_total");
        if (incoming == revision)
            return;
        revision = incoming;
        if (data.getBoolean("storage_reset")) {
            // Clearing an already empty map needs no re-projection.
            dirty |= !entries.isEmpty();
            entries.clear();
            search = new TerminalSearchQuery(query);
        }
        // List type 10 is the NBT compound tag; a key that cannot be read throws
        // NullPointerException with the given message.
        for (var removed : data.getList("storage_removed", 10)) {
            var key = Objects.requireNonNull(AEKey.fromTagGeneric(registries, (CompoundTag) removed),
                    "Invalid removed terminal resource");
            dirty |= entries.containsKey(key);
            entries.remove(key);
        }
        for (var raw : data.getList("storage", 10)) {
            var tag = (CompoundTag) raw;
            var stack = Objects.requireNonNull(GenericStack.readTag(registries, tag.getCompound("stack")),
                    "Invalid indexed terminal resource");
            var entry = new Entry(stack.what(), stack.amount(), tag.getBoolean("craftable"));
            // put returns the previous entry or null, and record equality compares key, amount and
            // craftable, so an identical resend leaves dirty unchanged while a new key always sets
            // it.
            dirty |= !entry.equals(entries.put(entry.key(), entry));
        }
    }

    public void project(String query, String sort, boolean descending, String filter, ObjectSet<AEKeyType> types,
            ObjectSet<AEKey> excluded) {
        var language = Language.getInstance();
        // A change of query text or of the active Language instance rebuilds the search and forces
        // a new projection.
        if (!this.query.equals(query) || this.language != language) {
            this.query = query;
            this.language = language;
            search = new TerminalSearchQuery(query);
            dirty = true;
        }
        dirty |= !this.sort.equals(sort) || this.descending != descending || !this.filter.equals(filter)
                || !this.types.equals(types) || !this.excluded.equals(excluded);
        this.sort = sort;
        this.descending = descending;
        this.filter = filter;
        // Sets are copied only when they differ, so later changes to the caller's sets do not
        // alter the stored ones.
        if (!this.types.equals(types))
            this.types = new ObjectOpenHashSet<>(types);
        if (!this.excluded.equals(excluded))
            this.excluded = new ObjectOpenHashSet<>(excluded);
        if (!dirty)
            return;
        dirty = false;
        ObjectList<Entry> visible = new ObjectArrayList<>();
        for (var entry : entries.values()) {
            // "stored" hides zero amounts, "craftable" hides non-craftable entries, and any other
            // filter value applies neither rule.
            if (!this.excluded.contains(entry.key()) && this.types.contains(entry.key().getType())
                    && (!filter.equals("stored") || entry.amount() != 0)
                    && (!filter.equals("craftable") || entry.craftable()) && search.test(entry.key()))
                visible.add(entry);
        }
        // Any sort value other than "amount" or "mod" orders by display name, ignoring case.
        var comparator = switch (sort) {
            case "amount" -> Comparator.comparingLong(Entry::amount);
            case "mod" -> Comparator.<Entry, String>comparing(entry -> entry.key().getModId(),
                    String.CASE_INSENSITIVE_ORDER);
            default -> Comparator.<Entry, String>comparing(entry -> search.displayName(entry.key()),
                    String.CASE_INSENSITIVE_ORDER);
        };
        if (descending)
            comparator = comparator.reversed();
        // Ties fall back to id text then hash code; these are added after reversed, so they stay
        // ascending even in descending order.
        visible.sort(comparator.thenComparing(entry -> entry.key().getId().toString())
                .thenComparingInt(entry -> entry.key().hashCode()));
        if (!visible.equals(projected))
            projected = new ObjectImmutableList<>(visible);
    }

    public ObjectList<Entry> projected() {
        return projected;
    }

    @Nullable
    public Entry entry(AEKey key) {
        return entries.getOrDefault(key, null);
    }

    public int loaded() {
        return entries.size();
    }

    public int total() {
        return total;
    }

    public boolean pending() {
        return pending;
    }

    /**
     * Record equality is what apply uses to detect whether an update changed anything.
     */
    public record Entry(AEKey key, long amount, boolean craftable) {
        public GenericStack stack() {
            return new GenericStack(key, amount);
        }
    }
}
