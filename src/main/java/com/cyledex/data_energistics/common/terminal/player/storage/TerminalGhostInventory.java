/*
 * Holds a fixed number of optional ghost stacks, from 1 to 81 slots, used as configuration rather
 * than real items. Each change made through set, copyFrom or swap runs the change callback given
 * to the constructor, so the owner can mark itself dirty or resync. save writes one tag per slot
 * in slot order, empty slots included, and load reads them back by index without running the
 * callback.
 */
package com.cyledex.data_energistics.common.terminal.player.storage;

import appeng.api.stacks.GenericStack;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.ListTag;

import org.jspecify.annotations.Nullable;

public final class TerminalGhostInventory {
    /**
     * Null marks an empty slot; set keeps every non-null amount positive.
     */
    private final @Nullable GenericStack[] values;
    private final Runnable changed;

    public TerminalGhostInventory(int size, Runnable changed) {
        if (size <= 0 || size > 81) {
            throw new IllegalArgumentException("Invalid ghost inventory size");
        }
        this.values = new GenericStack[size];
        this.changed = changed;
    }

    public int size() {
        return values.length;
    }

    public @Nullable GenericStack get(int slot) {
        return values[slot];
    }

    public void set(int slot, @Nullable GenericStack stack) {
        if (stack != null && stack.amount() <= 0) {
            throw new IllegalArgumentException("Ghost amounts must be positive");
        }
        values[slot] = stack;
        changed.run();
    }

    public void copyFrom(TerminalGhostInventory other) {
        if (other.size() != size()) {
            throw new IllegalArgumentException("Ghost inventory sizes differ");
        }
        // Copies the references, not new stacks, and runs only this inventory's callback.
        System.arraycopy(other.values, 0, values, 0, values.length);
        changed.run();
    }

    /**
     * Exchanges contents slot by slot; both inventories change, so both callbacks run.
     */
    public void swap(TerminalGhostInventory other) {
        if (other.size() != size()) {
            throw new IllegalArgumentException("Ghost inventory sizes differ");
        }
        for (var i = 0; i < values.length; i++) {
            var temp = values[i];
            values[i] = other.values[i];
            other.values[i] = temp;
        }
        changed.run();
        other.changed.run();
    }

    /**
     * Empty slots are written too, so list index always equals slot index.
     */
    public ListTag save(HolderLookup.Provider registries) {
        var tag = new ListTag();
        for (var value : values) {
            tag.add(GenericStack.writeTag(registries, value));
        }
        return tag;
    }

    /**
     * Reads exactly size() entries by index, so a list written at another size does not line up
     * with the slots. No change callback runs here.
     */
    public void load(ListTag tag, HolderLookup.Provider registries) {
        for (var i = 0; i < values.length; i++) {
            values[i] = GenericStack.readTag(registries, tag.getCompound(i));
        }
    }
}
