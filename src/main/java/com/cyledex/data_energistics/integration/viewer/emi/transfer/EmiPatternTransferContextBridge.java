/*
 * Works out, for an EMI recipe, the recipe type and recipe id that a terminal pattern records. It
 * prefers the game recipe EMI wraps and falls back to EMI's own category and id.
 */
package com.cyledex.data_energistics.integration.viewer.emi.transfer;

import dev.emi.emi.api.recipe.EmiRecipe;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

/**
 * Which recipe type and recipe an EMI recipe stands for, as a terminal pattern records them.
 */
@NullMarked
final class EmiPatternTransferContextBridge {
    private EmiPatternTransferContextBridge() {
    }

    /** The backing recipe's registered type, else the EMI category (a category of no game recipe type). */
    static Context resolve(EmiRecipe recipe) {
        var backing = recipe.getBackingRecipe();
        // A backing recipe whose type has no registry key also falls back to the category id.
        var type = backing == null ? null : BuiltInRegistries.RECIPE_TYPE.getKey(backing.value().getType());
        return new Context(type == null ? recipe.getCategory().getId() : type);
    }

    /** The backing recipe's id, else EMI's id of the recipe (null for one EMI made up). */
    static @Nullable ResourceLocation resolveRecipeId(@Nullable RecipeHolder<?> backing, EmiRecipe recipe) {
        // A backing holder's id wins even when EMI's id differs from it.
        return backing != null ? backing.id() : recipe.getId();
    }

    record Context(ResourceLocation recipeTypeId) {
    }
}
