/*
 * Builds incremental storage updates into a snapshot tag from the grid's cached inventory and
 * craftable keys. Each call computes the grid's current entries, queues every key whose amount or
 * craftable flag differs from what was last published, and writes at most 512 of them as changes
 * or removals, leaving the rest queued for later calls. The first call or a change of grid clears
 * all published state and flags a reset. The revision rises whenever a reset happens or anything
 * is written.
 */
package com.cyledex.data_energistics.common.terminal.player.storage;

import appeng.api.networking.IGrid;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import com.cyledex.data_energistics.common.terminal.player.connection.TerminalConnection;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenHashSet;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

import org.jspecify.annotations.Nullable;

/**
 * Incrementally tracks AE2 inventory and craftable deltas.
 */
public final class TerminalStorageView {
    /**
     * Caps the number of keys written per call, so large inventories reach the receiver over
     * several calls.
     */
    private static final int MAX_CHANGES = 512;

    /**
     * Last entry written out for each key, which is the baseline for diffs.
     */
    private final Object2ObjectMap<AEKey, Entry> published = new Object2ObjectLinkedOpenHashMap<>();
    /**
     * Keys waiting to be written; adding a key already queued keeps its place, so older keys are
     * sent first.
     */
    private final ObjectLinkedOpenHashSet<AEKey> changedKeys = new ObjectLinkedOpenHashSet<>();
    /**
     * Grid seen on the previous call, compared by identity to detect a switch.
     */
    private @Nullable IGrid grid;
    private boolean initialized;
    private long revision;

    public void snapshot(CompoundTag snapshot, @Nullable TerminalConnection connection,
            HolderLookup.Provider registries) {
        var nextGrid = connection == null ? null : connection.grid();
        // A switch to or from a null connection also counts as a grid change.
        boolean reset = !initialized || grid != nextGrid;
        if (reset) {
            initialized = true;
            grid = nextGrid;
            published.clear();
            changedKeys.clear();
        }

        Object2ObjectMap<AEKey, Entry> current = new Object2ObjectLinkedOpenHashMap<>();
        if (grid != null) {
            for (var entry : grid.getStorageService().getCachedInventory()) {
                // Zero amounts are left out, so such keys count as absent.
                if (entry.getLongValue() > 0) {
                    current.put(entry.getKey(), new Entry(entry.getLongValue(), false));
                }
            }
            // A craftable key keeps its stored amount or gets zero, for example Entry(0, true)
            // when none is stored.
            for (var key : grid.getCraftingService().getCraftables(value -> true)) {
                long amount = current.containsKey(key) ? current.get(key).amount() : 0;
                current.put(key, new Entry(amount, true));
            }
        }

        // Keys that were published but vanished are queued so a removal is sent.
        for (var key : published.keySet()) {
            if (!current.containsKey(key)) {
                changedKeys.add(key);
            }
        }
        for (var entry : current.object2ObjectEntrySet()) {
            // A key never published compares against null and is always queued; equality covers
            // both amount and craftable flag.
            if (!entry.getValue().equals(published.get(entry.getKey()))) {
                changedKeys.add(entry.getKey());
            }
        }

        int changed = 0;
        ListTag removed = new ListTag();
        ListTag storage = new ListTag();
        while (!changedKeys.isEmpty() && changed < MAX_CHANGES) {
            AEKey key = changedKeys.removeFirst();
            if (current.containsKey(key)) {
                var entry = current.get(key);
                // A key queued earlier whose value has gone back to the published one is dropped
                // without counting toward the cap.
                if (entry.equals(published.get(key))) {
                    continue;
                }
                var compound = new CompoundTag();
                compound.put("stack", GenericStack.writeTag(registries, new GenericStack(key, entry.amount())));
                compound.putBoolean("craftable", entry.craftable());
                storage.add(compound);
                published.put(key, entry);
            } else if (published.containsKey(key)) {
                removed.add(key.toTagGeneric(registries));
                published.remove(key);
            } else {
                // Neither current nor published means there is nothing to send, so the key is
                // dropped.
                continue;
            }
            changed++;
        }

        if (reset || changed > 0) {
            revision++;
        }
        snapshot.put("storage", storage);
        snapshot.put("storage_removed", removed);
        snapshot.putLong("storage_revision", revision);
        snapshot.putBoolean("storage_reset", reset);
        // Tells the receiver more changes remain for later calls.
        snapshot.putBoolean("storage_pending", !changedKeys.isEmpty());
        // Total is the size of the full current inventory, not the number of entries written.
        snapshot.putInt("storage_total", current.size());
    }

    /**
     * Amount plus whether the key is craftable; record equality drives the diff.
     */
    private record Entry(long amount, boolean craftable) {
    }
}
