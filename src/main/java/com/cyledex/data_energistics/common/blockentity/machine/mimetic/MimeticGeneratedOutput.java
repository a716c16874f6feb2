/*
 * Carries the items a mimetic plan yields as an immutable list, so a caller can't change a list
 * after building the output from it.
 */
package com.cyledex.data_energistics.common.blockentity.machine.mimetic;

import it.unimi.dsi.fastutil.objects.ObjectImmutableList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import net.minecraft.world.item.ItemStack;

/**
 * The items a mimetic carrier plan yields when its rules give nothing of their own (its loot).
 */
public record MimeticGeneratedOutput(ObjectList<ItemStack> items) {
    public MimeticGeneratedOutput {
        // The compact constructor replaces the given list with an immutable copy. Later changes to
        // the caller's list don't reach the record. The ItemStacks inside are shared, not copied,
        // and a null list fails here.
        items = new ObjectImmutableList<>(items);
    }
}
