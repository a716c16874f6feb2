/*
 * Stateless singleton resolver for reassembler recipes. find scans every recipe of the reassembler
 * type and returns the first that matches the input and is not in the caller's exhausted set, so a
 * caller can move past recipes it has given up on. findById fetches one recipe by id and returns
 * it only if it is a reassembler recipe that matches the input. Both methods return null when
 * nothing fits.
 */
package com.cyledex.data_energistics.common.recipe.reassembler;

import com.cyledex.data_energistics.api.recipe.ProcessingRecipeResolver;
import com.cyledex.data_energistics.api.recipe.reassembler.DataRipperReassemblerRecipe;
import com.cyledex.data_energistics.api.recipe.reassembler.DataRipperReassemblerRecipeInput;
import com.cyledex.data_energistics.common.data.DERecipes;

import it.unimi.dsi.fastutil.objects.ObjectSet;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Looks the reassembler's recipes up in the level's recipe manager, in their loading order.
 */
public final class DataRipperReassemblerRecipeResolver implements ProcessingRecipeResolver {
    public static final DataRipperReassemblerRecipeResolver INSTANCE = new DataRipperReassemblerRecipeResolver();

    private DataRipperReassemblerRecipeResolver() {
    }

    @Override
    public @Nullable RecipeHolder<DataRipperReassemblerRecipe> find(Level level, DataRipperReassemblerRecipeInput input,
                                                                    ObjectSet<ResourceLocation> exhaustedRecipes) {
        for (RecipeHolder<DataRipperReassemblerRecipe> holder : level.getRecipeManager().getAllRecipesFor(DERecipes.DATA_RIPPER_REASSEMBLER_TYPE.get())) {
            // The exhausted check runs first and skips matching for excluded ids. If recipes A and
            // B both match and A is exhausted, B is returned.
            if (!exhaustedRecipes.contains(holder.id()) && holder.value().matches(input, level)) {
                return holder;
            }
        }
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public @Nullable RecipeHolder<DataRipperReassemblerRecipe> findById(Level level, ResourceLocation recipeId,
                                                                        DataRipperReassemblerRecipeInput input) {
        RecipeHolder<?> holder = level.getRecipeManager().byKey(recipeId).orElse(null);
        // The unchecked cast holds because the value was just checked to be a
        // DataRipperReassemblerRecipe. An unknown id, or an id naming another recipe type, yields
        // null.
        return holder != null && holder.value() instanceof DataRipperReassemblerRecipe recipe && recipe.matches(input, level)
                ? (RecipeHolder<DataRipperReassemblerRecipe>) holder : null;
    }
}
