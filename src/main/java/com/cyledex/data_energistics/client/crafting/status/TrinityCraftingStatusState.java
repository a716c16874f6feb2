/*
 * Keeps the client's view of crafting status rows in step with server updates, and hands the
 * screen a sorted copy of them.
 */
package com.cyledex.data_energistics.client.crafting.status;

import com.cyledex.data_energistics.common.crafting.trinity.status.TrinityCraftingStatusEntry;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.List;

/**
 * Client copy of a crafting CPU's status rows, keyed by serial. A full update replaces every row;
 * an incremental one replaces the rows it names and drops those that arrive deleted.
 */
public final class TrinityCraftingStatusState {
    /**
     * Keyed by serial, so a later update for the same row replaces the earlier one.
     */
    private final Long2ObjectLinkedOpenHashMap<TrinityCraftingStatusEntry> entries = new Long2ObjectLinkedOpenHashMap<>();

    public void apply(boolean fullStatus, List<TrinityCraftingStatusEntry> updates) {
        if (fullStatus) {
            // A full update starts from nothing, so rows the server no longer sends vanish.
            entries.clear();
        }
        for (var entry : updates) {
            // Deleting an unknown serial does nothing, and the deleted entry itself is never
            // stored.
            if (entry.isDeleted()) {
                entries.remove(entry.getSerial());
            } else {
                entries.put(entry.getSerial(), entry);
            }
        }
    }

    /** The rows in display order: most work first, then most stored. */
    public ObjectList<TrinityCraftingStatusEntry> entries() {
        var sorted = new ObjectArrayList<>(entries.values());
        // A null comparator sorts by the entries' natural ordering; the list is new on each call,
        // so callers can reorder it without touching the stored rows.
        sorted.sort(null);
        return sorted;
    }
}
