/*
 * Per-player attachment value. "retained" asks the next death's drops to be captured, and
 * "pending" lists stacks waiting to return to the inventory. CODEC persists both fields.
 */
package com.cyledex.data_energistics.common.weapon.platform.retention;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectLists;

import net.minecraft.world.item.ItemStack;

public record RetainedInventoryState(boolean retained, ObjectList<ItemStack> pending) {
    public static final RetainedInventoryState EMPTY = new RetainedInventoryState(false, ObjectList.of());
    /**
     * Decoded lists are wrapped in a fastutil ObjectArrayList so they match the record's
     * ObjectList type, and encoding passes the list through unchanged.
     */
    private static final Codec<ObjectList<ItemStack>> ITEMS_CODEC = ItemStack.CODEC.listOf().xmap(ObjectArrayList::new, values -> values);
    public static final Codec<RetainedInventoryState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.BOOL.fieldOf("retained").forGetter(RetainedInventoryState::retained),
            ITEMS_CODEC.fieldOf("pending").forGetter(RetainedInventoryState::pending)
    ).apply(instance, RetainedInventoryState::new));

    /**
     * The list is copied and wrapped unmodifiable, so a later change to the caller's list cannot
     * alter the record. Every change therefore builds a new record.
     */
    public RetainedInventoryState {
        pending = ObjectLists.unmodifiable(new ObjectArrayList<>(pending));
    }
}
