/*
 * Maps a dragged recipe-viewer ingredient to an AE2 GenericStack with a single pattern switch over
 * its runtime type.
 */
package com.cyledex.data_energistics.client.gui;

import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

import org.jspecify.annotations.Nullable;

/**
 * Turns an ingredient dragged out of a recipe viewer into the AE2 stack a ghost target takes: an item stack (a
 * wrapped AE2 stack unwrapped), a fluid stack, an AE2 key (amount 1) or an AE2 stack; anything else, or an empty
 * stack, gives null.
 */
public final class OrderPackageGhostIngredient {
    private OrderPackageGhostIngredient() {
    }

    public static @Nullable GenericStack toGenericStack(@Nullable Object ingredient) {
        return switch (ingredient) {
            case GenericStack stack -> stack;
            // A bare key carries no amount, so it is taken as one unit.
            case AEKey key -> new GenericStack(key, 1);
            case ItemStack stack -> GenericStack.fromItemStack(stack);
            // The fluid amount is kept as it is; a fluid with no AE2 key yields null.
            case FluidStack stack -> {
                AEFluidKey key = AEFluidKey.of(stack);
                yield key == null ? null : new GenericStack(key, stack.getAmount());
            }
            // Without case null, a pattern switch would throw on a null ingredient.
            case null, default -> null;
        };
    }
}
