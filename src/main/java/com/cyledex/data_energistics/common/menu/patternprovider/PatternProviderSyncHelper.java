/*
 * Keeps a grid's pattern containers addressable by long ids across repeated syncs. The caller owns
 * the ids map, the targets map and the id supplier, and collectSyncedPatternProviders updates all
 * three each time it builds a list. Later requests send back a group id and a leaf id.
 * findProvidersById and findProviderLeafById resolve these against the targets map of the last
 * build, so they only find containers of that build. The resolved lists then feed renaming or
 * transferEncodedPatternToProvidersChecked. providerDigest turns the committed target into a
 * digest for the click counts that the next build reads back to rank.
 */
package com.cyledex.data_energistics.common.menu.patternprovider;

import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.implementations.blockentities.PatternContainerGroup;
import appeng.api.networking.IGrid;
import appeng.api.parts.IPart;
import appeng.api.stacks.AEItemKey;
import appeng.blockentity.AEBaseBlockEntity;
import appeng.helpers.patternprovider.PatternContainer;
import appeng.helpers.patternprovider.PatternProviderLogicHost;
import appeng.parts.encoding.EncodingMode;

import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingPreviewMenu.ProviderLocation;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingPreviewMenu.SyncedPatternProvider;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingPreviewMenu.SyncedPatternProviderLeaf;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingPreviewMenu.SyncedPatternProviderList;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingRankingContext;
import com.cyledex.data_energistics.mixin.ae.ae2.accessor.AEBaseBlockEntityNameAccessor;
import com.google.common.hash.Hashing;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.Reference2LongMap;
import it.unimi.dsi.fastutil.objects.ReferenceLinkedOpenHashSet;

import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.LongSupplier;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Lists the pattern providers of a grid for upload, and carries out the upload, rename and lookup
 * requests that name them by the ids handed out while listing.
 */
public final class PatternProviderSyncHelper {
    /**
     * Sent as the icon id whenever a group has no icon, so the synced icon id is never null.
     */
    private static final ResourceLocation NO_ICON = ResourceLocation.withDefaultNamespace("air");

    private PatternProviderSyncHelper() {
    }

    /**
     * Lists the grid's visible pattern containers, grouped as AE2's terminals group them. A
     * container keeps its leaf id for as long as it stays in ids; a group's id is the smallest
     * leaf id in it. Rows with more uploads under the current recipe type come first, then by
     * name; leaves in a row the same way, then by AE2's terminal sort order. targets is rebuilt to
     * map each group id to its leaves in that order.
     */
    public static SyncedPatternProviderList collectSyncedPatternProviders(
            ServerPlayer player,
            @Nullable AEItemKey definition,
            IGrid grid,
            Reference2LongMap<PatternContainer> ids,
            Long2ObjectMap<ObjectList<PatternContainer>> targets,
            LongSupplier nextId,
            @Nullable PatternEncodingRankingContext rankingContext,
            Object2LongMap<String> leafCounts) {
        // The visible containers in grid iteration order. The set is keyed by reference and keeps
        // insertion order, so the groups built below keep that order too.
        var present = containers(grid);
        // Drops the ids of containers that left the grid, so the map does not grow without bound;
        // a container that comes back later gets a fresh id.
        ids.keySet().retainAll(present);
        // Rebuilt from scratch, so a group id from an earlier build that is not produced again
        // stops resolving after this call.
        targets.clear();
        Map<PatternContainerGroup, ObjectList<PatternContainer>> groups = new LinkedHashMap<>();
        for (var container : present) {
            // A new container draws the next id from the caller's supplier, and an existing one
            // keeps its id, so a client's selection keeps pointing at the same container across
            // rebuilds.
            if (!ids.containsKey(container)) ids.put(container, nextId.getAsLong());
            // Grouping relies on PatternContainerGroup's equals: containers whose groups compare
            // equal share one row, and the LinkedHashMap keeps the order in which each group was
            // first seen.
            groups.computeIfAbsent(container.getTerminalGroup(), ignored -> new ObjectArrayList<>()).add(container);
        }

        var rows = new ObjectArrayList<Row>();
        for (var group : groups.entrySet()) {
            var leaves = new ObjectArrayList<Leaf>();
            for (var container : group.getValue()) {
                var leaf = leaf(player, container, ids.getLong(container), group.getKey());
                // Clicks come from the caller's leafCounts, keyed by digest. A digest that was
                // never clicked reads as the map's default return value, which is 0 unless the
                // caller changed it.
                leaves.add(new Leaf(container, leaf, leafCounts.getLong(leaf.providerDigest())));
            }
            // Orders leaves by most clicks first, then by AE2's terminal sort order, then by id so
            // that ties stay stable. Negating the count turns the ascending comparator into a
            // descending one; for example, 3 and 5 clicks become -3 and -5, so the leaf with 5
            // clicks sorts first.
            leaves.sort(Comparator.comparingLong((Leaf leaf) -> -leaf.clicks)
                    .thenComparingLong(leaf -> leaf.container.getTerminalSortOrder())
                    .thenComparingLong(leaf -> leaf.synced.id()));
            // Every group holds at least one container, so orElseThrow cannot fire. Taking the
            // smallest leaf id keeps the group id unchanged while that leaf stays; for example,
            // leaves 7, 3 and 9 give group id 3.
            long groupId = leaves.stream().mapToLong(leaf -> leaf.synced.id()).min().orElseThrow();
            // Stores a copy of the leaves in ranked order. Transfer and menu opening walk a list
            // front to back, so when handed this list they try the top-ranked leaf first.
            targets.put(groupId, new ObjectArrayList<>(leaves.stream().map(leaf -> leaf.container).toList()));
            // Slot counts are summed across the leaves, and the row counts as renameable if any
            // one of its leaves is.
            var synced = new SyncedPatternProvider(
                    groupId,
                    group.getKey().name(),
                    icon(group.getKey()),
                    leaves.stream().mapToInt(leaf -> leaf.synced.usedPatternSlotCount()).sum(),
                    leaves.stream().mapToInt(leaf -> leaf.synced.patternSlotCount()).sum(),
                    leaves.stream().anyMatch(leaf -> leaf.synced.renameable()),
                    leaves.stream().map(leaf -> leaf.synced).toList(),
                    null);
            // A row is ranked by the sum of its leaves' clicks; for example, leaves with 2 and 4
            // clicks rank the row at 6.
            rows.add(new Row(synced, leaves.stream().mapToLong(leaf -> leaf.clicks).sum()));
        }
        // Sorts rows by total clicks, highest first, then by display name text, then by id as a
        // final tie-break. The name comparison is plain String order, so it is case-sensitive.
        rows.sort(Comparator.comparingLong((Row row) -> -row.clicks)
                .thenComparing(row -> row.synced.displayName().getString())
                .thenComparingLong(row -> row.synced.id()));
        // The ranking context travels with the list, so the receiver can tell which recipe type
        // the order was ranked for.
        return new SyncedPatternProviderList(rows.stream().map(Row::synced).toList(), rankingContext);
    }

    /**
     * Resolves a leaf only inside the group it was listed under, so a stale or mismatched pair
     * gives null. The containsKey check matters because getLong on a missing key returns the
     * default value, which could otherwise equal the requested leaf id.
     */
    public static @Nullable PatternContainer findProviderLeafById(
            Reference2LongMap<PatternContainer> ids, Long2ObjectMap<ObjectList<PatternContainer>> targets, long group, long leaf) {
        var leaves = targets.get(group);
        if (leaves == null) return null;
        for (var container : leaves) {
            if (ids.containsKey(container) && ids.getLong(container) == leaf) return container;
        }
        return null;
    }

    /**
     * Returns the ranked list stored by the last collect call itself, not a copy, or null for a
     * group id it does not know.
     */
    public static @Nullable ObjectList<PatternContainer> findProvidersById(Long2ObjectMap<ObjectList<PatternContainer>> targets, long group) {
        return targets.get(group);
    }

    /**
     * Names each provider that is an AE2 block entity; a blank name clears the custom name. The
     * others are left as they are.
     */
    public static void renamePatternProviders(ObjectList<PatternContainer> providers, String name) {
        // A blank name, empty or made only of whitespace, becomes null and clears the name instead
        // of storing an empty component.
        var customName = name.isBlank() ? null : Component.literal(name);
        for (var provider : providers) {
            // Parts are excluded even when their block entity is an AEBaseBlockEntity, so only a
            // provider that is itself the block entity gets renamed.
            if (!(provider instanceof IPart) && blockEntity(provider) instanceof AEBaseBlockEntity blockEntity) {
                ((AEBaseBlockEntityNameAccessor) blockEntity).dataEnergistics$setCustomName(customName);
                // Both calls are needed: saveChanges marks the block entity for saving, and
                // markForUpdate sends its new state to the clients.
                blockEntity.saveChanges();
                blockEntity.markForUpdate();
            }
        }
    }

    /**
     * Puts one encoded pattern into the first free pattern slot of the first provider, in the
     * order given, that is still on a grid. A provider of the selection that already holds the
     * same pattern refuses the upload as a duplicate; no free slot refuses it as unavailable.
     */
    public static TransferResult transferEncodedPatternToProvidersChecked(
            ObjectList<PatternContainer> providers, ItemStack encoded, PatternUploadContext context) {
        // Built once up front, because both refusal paths use the same message.
        var unavailable = Component.translatable("message.data_energistics.pattern_provider.target_unavailable");
        // A stack that is not an encoded pattern is refused and handed back whole as the
        // remainder.
        if (!PatternDetailsHelper.isEncodedPattern(encoded)) return TransferResult.refused(unavailable, encoded);
        // Patterns are compared by item key, which covers the item and its data but not the count.
        var pattern = AEItemKey.of(encoded);
        // The first pass checks every selected provider, including ones without a grid, so a
        // duplicate anywhere in the selection wins over a free slot elsewhere.
        for (var provider : providers) {
            var inventory = provider.getTerminalPatternInventory();
            for (int slot = 0; slot < inventory.size(); slot++) {
                if (pattern.equals(AEItemKey.of(inventory.getStackInSlot(slot)))) {
                    // For a duplicate, nothing is moved, the whole stack stays as the remainder,
                    // and with no committed target the recorder counts no click.
                    return new TransferResult(null, null, true, false, encoded, null);
                }
            }
        }
        // The second pass goes in the given order and skips providers without a grid, though these
        // were still checked for duplicates above.
        for (var provider : providers) {
            if (provider.getGrid() == null) continue;
            var inventory = provider.getTerminalPatternInventory();
            for (int slot = 0; slot < inventory.size(); slot++) {
                // Only empty slots are tried, and the insert is real rather than simulated. A
                // non-empty return means the slot refused the pattern, and the search moves on to
                // the next slot.
                if (inventory.getStackInSlot(slot).isEmpty() && inventory.insertItem(slot, encoded.copyWithCount(1), false).isEmpty()) {
                    // One item goes into the provider and the rest stays in the encoding slot; for
                    // example, 3 patterns leave 2 as the remainder, while 1 leaves EMPTY.
                    var remainder = encoded.getCount() > 1 ? encoded.copyWithCount(encoded.getCount() - 1) : ItemStack.EMPTY;
                    return new TransferResult(null, null, false, true, remainder, provider);
                }
            }
        }
        // Reached when no provider on a grid had an empty slot that accepted the pattern, which
        // includes an empty provider list.
        return TransferResult.refused(unavailable, encoded);
    }

    /** The digest that names a provider in click statistics: its place, or its group and sort order when it has none. */
    public static String providerDigest(PatternContainer provider) {
        var blockEntity = blockEntity(provider);
        // A provider in a level is named by its dimension and packed block position, so renaming
        // or regrouping it keeps its digest. Other providers fall back to group name and sort
        // order, so two of them with the same name and order share one digest.
        String identity = blockEntity != null && blockEntity.getLevel() != null
                ? blockEntity.getLevel().dimension().location() + "@" + blockEntity.getBlockPos().asLong()
                : provider.getTerminalGroup().name().getString() + "#" + provider.getTerminalSortOrder();
        // Takes the SHA-256 of the UTF-8 identity as lowercase hex and keeps the first 16 hex
        // digits (64 bits). Equal identities therefore always give equal digests, across sessions
        // as well.
        return Hashing.sha256().hashString(identity, StandardCharsets.UTF_8).toString().substring(0, 16);
    }

    /**
     * Filtering machine classes first means the grid is only asked for machines of classes that
     * can be pattern containers; the instanceof check below still guards each machine.
     */
    private static ReferenceLinkedOpenHashSet<PatternContainer> containers(IGrid grid) {
        var found = new ReferenceLinkedOpenHashSet<PatternContainer>();
        for (var machineClass : grid.getMachineClasses()) {
            if (!PatternContainer.class.isAssignableFrom(machineClass)) continue;
            for (var machine : grid.getActiveMachines(machineClass)) {
                if (machine instanceof PatternContainer container && container.isVisibleInTerminal()) found.add(container);
            }
        }
        return found;
    }

    /**
     * Builds one leaf row. It counts occupied pattern slots and takes the custom name if there is
     * one, otherwise the group name. It places the leaf at its block entity's dimension and
     * position when it has one.
     */
    private static SyncedPatternProviderLeaf leaf(ServerPlayer player, PatternContainer container, long id, PatternContainerGroup group) {
        var inventory = container.getTerminalPatternInventory();
        int used = 0;
        for (int slot = 0; slot < inventory.size(); slot++) {
            if (!inventory.getStackInSlot(slot).isEmpty()) used++;
        }
        var blockEntity = blockEntity(container);
        // Only a non-part AE2 block entity can carry a custom name. The same test makes the leaf
        // renameable (the aeBlockEntity != null argument below), which matches what
        // renamePatternProviders will accept.
        var aeBlockEntity = !(container instanceof IPart) && blockEntity instanceof AEBaseBlockEntity base ? base : null;
        Component name = aeBlockEntity != null && aeBlockEntity.hasCustomName() ? aeBlockEntity.getCustomName() : group.name();
        ProviderLocation location = blockEntity != null && blockEntity.getLevel() != null
                ? new ProviderLocation(blockEntity.getLevel().dimension().location(), blockEntity.getBlockPos())
                : new ProviderLocation(player.level().dimension().location(), null);
        return new SyncedPatternProviderLeaf(id, name, icon(group), used, inventory.size(), aeBlockEntity != null,
                container instanceof PatternProviderLogicHost, location, providerDigest(container));
    }

    private static ResourceLocation icon(PatternContainerGroup group) {
        return group.icon() == null ? NO_ICON : group.icon().getId();
    }

    /**
     * Only PatternProviderLogicHost containers expose a block entity here. Every other container
     * yields null and so gets the fallback name, digest and location.
     */
    private static net.minecraft.world.level.block.entity.@Nullable BlockEntity blockEntity(PatternContainer container) {
        return container instanceof PatternProviderLogicHost host ? host.getBlockEntity() : null;
    }

    /**
     * Pairs a container with its synced leaf and its click count for sorting; only the build
     * method uses it.
     */
    private record Leaf(PatternContainer container, SyncedPatternProviderLeaf synced, long clicks) {
    }

    /**
     * Pairs a built group row with its total clicks for sorting rows.
     */
    private record Row(SyncedPatternProvider synced, long clicks) {
    }

    /** Who uploads, from which page, for which recipe type, and the workstation the row prefers (none yet). */
    public record PatternUploadContext(ServerPlayer player, EncodingMode mode,
                                       @Nullable PatternEncodingRankingContext rankingContext,
                                       @Nullable ResourceLocation preferredWorkstationId) {
    }

    /**
     * What an upload did: transferred into committedTarget leaving remainder in the encoding slot,
     * found the pattern already there, or was refused with a message.
     */
    public record TransferResult(@Nullable Component warning, @Nullable Component rejection, boolean duplicateFound,
                                 boolean transferred, ItemStack remainder, @Nullable PatternContainer committedTarget) {
        /**
         * A refusal hands the stack back unchanged as the remainder and commits to no provider.
         */
        static TransferResult refused(Component reason, ItemStack encoded) {
            return new TransferResult(null, reason, false, false, encoded, null);
        }

        public boolean hasWarning() {
            return warning != null;
        }

        /**
         * Callers check hasWarning first; calling this without a warning throws.
         */
        public Component warningMessageOrThrow() {
            if (warning == null) throw new IllegalStateException("The upload gave no warning");
            return warning;
        }

        public boolean rejected() {
            return rejection != null;
        }

        /**
         * Callers check rejected first; calling this on an upload that was not refused throws.
         */
        public Component rejectionMessageOrThrow() {
            if (rejection == null) throw new IllegalStateException("The upload was not refused");
            return rejection;
        }
    }
}
