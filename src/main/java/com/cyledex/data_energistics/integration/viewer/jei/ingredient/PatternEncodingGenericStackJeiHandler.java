/*
 * Converts a stack shown by the terminal screens, together with its on-screen bounds, into a JEI
 * clickable ingredient so JEI can look it up under the mouse. The kind of key picks the JEI type,
 * and the bounds become the clickable area.
 */
package com.cyledex.data_energistics.integration.viewer.jei.ingredient;

import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.client.gui.StackWithBounds;

import java.util.Optional;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IClickableIngredientFactory;
import mezz.jei.api.neoforge.NeoForgeTypes;
import mezz.jei.api.runtime.IClickableIngredient;

/**
 * An AE2 stack shown by the pattern encoding and terminal screens as a JEI ingredient JEI can look up: items as item
 * stacks, fluids as fluid stacks, the mod's own resources as {@link DataResourceJeiIngredient}.
 */
public final class PatternEncodingGenericStackJeiHandler {
    private PatternEncodingGenericStackJeiHandler() {
    }

    public static Optional<IClickableIngredient<?>> createClickableIngredient(
            IClickableIngredientFactory factory, StackWithBounds shown) {
        GenericStack stack = shown.stack();
        // The switch matches on the key's runtime class, and any key that is neither an item nor a
        // fluid goes to the default branch.
        var builder = switch (stack.what()) {
            case AEItemKey item -> factory.createBuilder(VanillaTypes.ITEM_STACK,
                    item.toStack(Math.clamp(stack.amount(), 1, Integer.MAX_VALUE)));
            case AEFluidKey fluid -> factory.createBuilder(NeoForgeTypes.FLUID_STACK,
                    fluid.toStack(Math.clamp(stack.amount(), 1, Integer.MAX_VALUE)));
            // The mod's own ingredient keeps the long amount unchanged.
            default -> factory.createBuilder(DataResourceJeiIngredient.TYPE,
                    new DataResourceJeiIngredient(stack.what(), stack.amount()));
        };
        return builder.buildWithArea(shown.bounds());
    }
}
