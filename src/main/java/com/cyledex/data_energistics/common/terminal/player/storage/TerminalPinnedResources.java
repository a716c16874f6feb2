/*
 * Records which AE key is pinned to each terminal slot, plus a row count, and runs a change
 * callback whenever rows or pins are set. Pins are kept by slot number in a linked map, so save
 * writes them in the order they were first added. load restores both values without range checks
 * and without running the callback, skipping any entry whose key cannot be read.
 */
package com.cyledex.data_energistics.common.terminal.player.storage;

import appeng.api.stacks.AEKey;

import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

import org.jspecify.annotations.Nullable;

public final class TerminalPinnedResources {
    public static final int MAX_ROWS = 19;
    /**
     * set checks the slot against this limit alone, whatever the current row count.
     */
    public static final int MAX_SLOTS = 380;

    /**
     * Only pinned slots have entries; an unpinned slot is simply absent.
     */
    private final Int2ObjectMap<AEKey> templates = new Int2ObjectLinkedOpenHashMap<>();
    private final Runnable changed;
    private int rows;

    public TerminalPinnedResources(Runnable changed) {
        this.changed = changed;
    }

    public void rows(int rows) {
        if (rows < 0 || rows > MAX_ROWS) {
            throw new IllegalArgumentException("Invalid terminal pin row count");
        }

        this.rows = rows;
        this.changed.run();
    }

    /**
     * A null key unpins the slot; putting a key on a slot that is already pinned replaces its key
     * in place.
     */
    public void set(int slot, @Nullable AEKey key) {
        if (slot < 0 || slot >= MAX_SLOTS) {
            throw new IllegalArgumentException("Invalid terminal pin slot");
        }

        if (key == null) {
            this.templates.remove(slot);
        } else {
            this.templates.put(slot, key);
        }
        this.changed.run();
    }

    public CompoundTag save(HolderLookup.Provider registries) {
        var tag = new CompoundTag();
        tag.putInt("rows", this.rows);

        var slots = new ListTag();
        for (var template : this.templates.int2ObjectEntrySet()) {
            var slot = new CompoundTag();
            slot.putInt("slot", template.getIntKey());
            slot.put("key", template.getValue().toTagGeneric(registries));
            slots.add(slot);
        }
        tag.put("slots", slots);
        return tag;
    }

    /**
     * rows and slot numbers are taken from the tag as stored and are not checked against MAX_ROWS
     * or MAX_SLOTS as rows and set check them.
     */
    public void load(CompoundTag tag, HolderLookup.Provider registries) {
        this.rows = tag.getInt("rows");
        this.templates.clear();
        for (var value : tag.getList("slots", Tag.TAG_COMPOUND)) {
            var slot = (CompoundTag) value;
            var key = AEKey.fromTagGeneric(registries, slot.getCompound("key"));
            if (key != null) {
                this.templates.put(slot.getInt("slot"), key);
            }
        }
    }
}
