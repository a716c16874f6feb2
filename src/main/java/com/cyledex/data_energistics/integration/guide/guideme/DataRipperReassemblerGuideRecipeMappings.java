/*
 * Supplies the guide with a renderer for Data Ripper Reassembler recipes. When the guide asks for
 * mappings, the recipe type is paired with a factory that wraps each recipe in a standard box with
 * a fixed title, the block as icon and a body built from the recipe.
 */
package com.cyledex.data_energistics.integration.guide.guideme;

import com.cyledex.data_energistics.api.recipe.reassembler.DataRipperReassemblerRecipe;
import com.cyledex.data_energistics.common.data.DEBlocks;
import com.cyledex.data_energistics.common.data.DERecipes;

import guideme.compiler.tags.RecipeTypeMappingSupplier;
import guideme.document.block.recipes.LytStandardRecipeBox;

import net.minecraft.world.item.crafting.RecipeHolder;

public final class DataRipperReassemblerGuideRecipeMappings implements RecipeTypeMappingSupplier {
    @Override
    public void collect(RecipeTypeMappings mappings) {
        // The type is read from its registry holder when the guide collects mappings, so
        // registration must be finished by then.
        mappings.add(DERecipes.DATA_RIPPER_REASSEMBLER_TYPE.get(),
                DataRipperReassemblerGuideRecipeMappings::createRecipe);
    }

    private static LytStandardRecipeBox<DataRipperReassemblerRecipe> createRecipe(
            RecipeHolder<DataRipperReassemblerRecipe> holder) {
        // The body needs the recipe itself, but build() takes the holder so the box keeps the
        // recipe's id.
        DataRipperReassemblerRecipe recipe = holder.value();
        return LytStandardRecipeBox.builder()
                .title("Data Reassembler")
                .icon(DEBlocks.DATA_RIPPER_REASSEMBLER.get())
                .customBody(DataRipperReassemblerGuideRecipeBodyFactory.create(recipe))
                .build(holder);
    }
}
