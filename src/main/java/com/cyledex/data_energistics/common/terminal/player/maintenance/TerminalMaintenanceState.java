package com.cyledex.data_energistics.common.terminal.player.maintenance;

import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.Data_Energistics;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectImmutableList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

import org.jspecify.annotations.Nullable;

/**
 * Persistent player terminal configuration of maintained resource thresholds.
 *
 */
public final class TerminalMaintenanceState {
    /** Maximum number of configured rows. */
    public static final int MAX_ENTRIES = 256;

    private final ObjectList<TerminalMaintenanceEntry> entries = new ObjectArrayList<>();
    private final Runnable changed;

    /**
     * Creates state bound to a change callback.
     *
     * @param changed callback run on every change
     */
    public TerminalMaintenanceState(Runnable changed) {
        this.changed = changed;
    }

    /** @return an immutable snapshot of all configured maintenance rows */
    public ObjectList<TerminalMaintenanceEntry> entries() {
        // The snapshot is a copy, so callers cannot change the rows, and later edits do not show
        // in it.
        return new ObjectImmutableList<>(this.entries);
    }

    /**
     * Retrieves one configured row by index.
     *
     * @param index requested row index
     * @return the immutable row
     * @throws IndexOutOfBoundsException if the row is absent
     */
    public TerminalMaintenanceEntry entry(int index) {
        return this.entries.get(index);
    }

    /** @return number of configured rows */
    public int size() {
        return this.entries.size();
    }

    /**
     * Tests whether any row is usable.
     *
     * @return {@code true} when at least one enabled row has a resource and a positive upper threshold
     */
    public boolean active() {
        for (var entry : this.entries) {
            // Rows created by add have no resource, so they stay inactive until one is assigned.
            if (entry.enabled() && entry.resource() != null && entry.upper() > 0) {
                return true;
            }
        }
        return false;
    }

    /** @throws IllegalArgumentException when the configured entry limit has been reached */
    public void add() {
        // The limit is checked before adding, so the list never exceeds MAX_ENTRIES rows.
        if (this.entries.size() >= MAX_ENTRIES) {
            throw new IllegalArgumentException("Terminal maintenance entry limit reached");
        }
        // A new row starts with a random id, no resource, lower 0, upper 64, batch 64, and
        // enabled.
        this.entries.add(new TerminalMaintenanceEntry(UUID.randomUUID(), null, 0, 64, 64, true));
        this.changed.run();
    }

    /**
     * Deletes one row by position.
     *
     * @param index row to remove
     * @throws IndexOutOfBoundsException if the row is absent
     */
    public void remove(int index) {
        // Later rows shift down by one, so indices held by callers move.
        this.entries.remove(index);
        this.changed.run();
    }

    /**
     * Assigns the maintained resource of an existing row.
     *
     * @param index row to update
     * @param value AE resource key, or {@code null} to represent an empty selection
     */
    public void resource(int index, @Nullable AEKey value) {
        replace(index, entry(index).resource(value));
    }

    /**
     * Updates the lower threshold.
     *
     * @param index row to update
     * @param value requested threshold
     * @throws IllegalArgumentException when the threshold exceeds the upper threshold
     */
    public void lower(int index, long value) {
        // The value is checked against the row's current upper threshold, and equal thresholds are
        // allowed. A negative value passes here but is rejected by the entry constructor.
        if (value > entry(index).upper()) {
            throw new IllegalArgumentException("Maintenance lower threshold exceeds upper threshold");
        }
        replace(index, entry(index).lower(value));
    }

    /**
     * Updates the upper threshold.
     *
     * @param index row to update
     * @param value requested threshold
     * @throws IllegalArgumentException when the threshold is below the lower threshold
     */
    public void upper(int index, long value) {
        // The value is checked against the row's current lower threshold, and equal thresholds are
        // allowed.
        if (value < entry(index).lower()) {
            throw new IllegalArgumentException("Maintenance upper threshold is below lower threshold");
        }
        replace(index, entry(index).upper(value));
    }

    /**
     * Updates the batch size of the row.
     *
     * @param index row to update
     * @param value requested batch size
     */
    public void batch(int index, long value) {
        // Only the entry constructor's rule that batch must be at least 1 applies here.
        replace(index, entry(index).batch(value));
    }

    /**
     * Toggles whether the row is enabled.
     *
     * @param index row to update
     * @param value requested enabled state
     */
    public void enabled(int index, boolean value) {
        replace(index, entry(index).enabled(value));
    }

    /**
     * Serializes all configured rows, omitting an absent resource.
     *
     * @param registries registry context required to encode AE resources
     * @return persistent player-data tag
     */
    public CompoundTag save(HolderLookup.Provider registries) {
        var tag = new CompoundTag();
        var list = new ListTag();
        for (var entry : this.entries) {
            var value = new CompoundTag();
            value.putString("id", entry.id().toString());
            if (entry.resource() != null) {
                // The resource key is omitted for a blank row, and load reads its absence back as
                // null.
                value.put("resource", entry.resource().toTagGeneric(registries));
            }
            value.putLong("lower", entry.lower());
            value.putLong("upper", entry.upper());
            value.putLong("batch", entry.batch());
            value.putBoolean("enabled", entry.enabled());
            list.add(value);
        }
        tag.put("entries", list);
        return tag;
    }

    /**
     * Replaces the state with the valid persisted rows, up to the entry limit.
     *
     * @param tag persistent player-data tag
     * @param registries registry context required to decode AE resources
     */
    public void load(CompoundTag tag, HolderLookup.Provider registries) {
        // Existing rows are dropped first, and the change callback is not run during load.
        this.entries.clear();
        var list = tag.getList("entries", Tag.TAG_COMPOUND);
        // Rows beyond MAX_ENTRIES are ignored. For example, 300 stored rows load as 256.
        for (int i = 0; i < Math.min(list.size(), MAX_ENTRIES); i++) {
            var value = list.getCompound(i);
            try {
                // An unparsable id throws IllegalArgumentException, which is caught below so only
                // that row is skipped.
                var id = UUID.fromString(value.getString("id"));
                var resource = value.contains("resource", Tag.TAG_COMPOUND)
                        ? AEKey.fromTagGeneric(registries, value.getCompound("resource"))
                        : null;
                // Clamping keeps stored negative amounts or a batch below 1 from failing the
                // constructor. For example, a stored batch of 0 loads as 1.
                long lower = Math.max(0, value.getLong("lower"));
                long upper = Math.max(0, value.getLong("upper"));
                long batch = Math.max(1, value.getLong("batch"));
                this.entries.add(new TerminalMaintenanceEntry(id, resource, lower, upper, batch,
                        value.getBoolean("enabled")));
            } catch (IllegalArgumentException exception) {
                Data_Energistics.LOGGER.warn("Ignoring malformed player terminal maintenance entry at index {}", i,
                        exception);
            }
        }
    }

    private void replace(int index, TerminalMaintenanceEntry value) {
        var previous = this.entries.set(index, value);
        // Record equality compares every component, so the callback runs only when the row
        // actually changed.
        if (!previous.equals(value)) {
            this.changed.run();
        }
    }
}
