/*
 * Adjusts AE2 processing patterns for infusion recipes, whose fluid is supplied by the world
 * rather than by the pattern. complete nulls out the fluid slots of an encoded pattern,
 * completeInputs filters a plain input list, and matches checks a pattern against a recipe. All
 * three accept a pattern only when itemInput finds exactly one item of amount 1 that the recipe's
 * ingredient accepts.
 */
package com.cyledex.data_energistics.integration.magic.astral.packaged;

import appeng.api.crafting.IPatternDetails;
import appeng.api.ids.AEComponents;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.crafting.pattern.EncodedProcessingPattern;

import com.cyledex.data_energistics.common.crafting.packaged.recipe.PackagedOutputMatching;

import hellfirepvp.astralsorcery.common.recipe.infusion.InfusionRecipe;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Reduces encoded infusion patterns to their single item input, dropping fluid inputs.
 */
final class AstralInfusionPatternEncoding {
    private AstralInfusionPatternEncoding() {
    }

    static @Nullable ItemStack complete(InfusionRecipe recipe, ItemStack pattern) {
        EncodedProcessingPattern encoded = pattern.get(AEComponents.ENCODED_PROCESSING_PATTERN);
        if (encoded == null) {
            return null;
        }
        // Fluid entries are set to null rather than removed, so the remaining inputs keep their
        // slot positions in the sparse layout.
        ObjectArrayList<GenericStack> inputs = new ObjectArrayList<>(encoded.sparseInputs());
        for (int slot = 0; slot < inputs.size(); slot++) {
            GenericStack input = inputs.get(slot);
            if (input != null && input.what() instanceof AEFluidKey) {
                inputs.set(slot, null);
            }
        }
        // The pattern is refused unless exactly one acceptable item remains once fluids are gone.
        if (itemInput(recipe, inputs) == null) {
            return null;
        }

        // The caller's stack is left unchanged; the copy keeps the encoded outputs as they were.
        ItemStack copy = pattern.copy();
        copy.set(
                AEComponents.ENCODED_PROCESSING_PATTERN,
                new EncodedProcessingPattern(inputs, encoded.sparseOutputs())
        );
        return copy;
    }

    static @Nullable ObjectList<GenericStack> completeInputs(
            InfusionRecipe recipe,
            ObjectList<GenericStack> inputs
    ) {
        ObjectArrayList<GenericStack> items = new ObjectArrayList<>();
        for (GenericStack input : inputs) {
            // Unlike complete, null and fluid entries are dropped here, so the returned list is
            // compacted.
            if (input == null || input.what() instanceof AEFluidKey) {
                continue;
            }
            items.add(input);
        }
        return itemInput(recipe, items) == null ? null : items;
    }

    static boolean matches(InfusionRecipe recipe, IPatternDetails pattern) {
        EncodedProcessingPattern encoded = pattern.getDefinition().get(AEComponents.ENCODED_PROCESSING_PATTERN);
        if (encoded == null || itemInput(recipe, encoded.sparseInputs()) == null) {
            return false;
        }
        ItemStack output = recipe.getOutput();
        // The recipe's output must be non-empty and the pattern must declare it at the recipe's
        // count.
        return !output.isEmpty() && PackagedOutputMatching.matches(pattern, output, output.getCount());
    }

    /**
     * Null entries are skipped. A second non-null entry, an amount other than 1, a non-item key,
     * or an item the ingredient rejects gives null, and so does a list with no items. For example,
     * [null, 1×X] gives X, while [X, Y] or [2×X] gives null.
     */
    private static @Nullable AEItemKey itemInput(InfusionRecipe recipe, Iterable<GenericStack> inputs) {
        AEItemKey selected = null;
        for (GenericStack input : inputs) {
            if (input == null) {
                continue;
            }
            if (selected != null
                    || input.amount() != 1L
                    || !(input.what() instanceof AEItemKey key)
                    || !recipe.getItemInput().test(key.toStack())) {
                return null;
            }
            selected = key;
        }
        return selected;
    }
}
