package com.cyledex.data_energistics.api.recipe;

import com.cyledex.data_energistics.api.recipe.reassembler.DataRipperReassemblerRecipe;
import com.cyledex.data_energistics.api.recipe.reassembler.DataRipperReassemblerRecipeInput;

import it.unimi.dsi.fastutil.objects.ObjectSet;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/** Recipe-query contract for Reassembler recipes. */
public interface ProcessingRecipeResolver {
    /** Finds a Reassembler recipe for the input, skipping the given recipe ids. */
    @Nullable
    RecipeHolder<DataRipperReassemblerRecipe> find(
            Level level,
            DataRipperReassemblerRecipeInput input,
            ObjectSet<ResourceLocation> exhaustedRecipes
    );

    /** Looks up one recipe by id and checks it against the current input. */
    @Nullable
    RecipeHolder<DataRipperReassemblerRecipe> findById(
            Level level,
            ResourceLocation recipeId,
            DataRipperReassemblerRecipeInput input
    );
}
