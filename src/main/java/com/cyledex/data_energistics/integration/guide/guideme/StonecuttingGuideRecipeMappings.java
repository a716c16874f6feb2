/*
 * Maps vanilla stonecutter recipes into guide recipe boxes. The box takes its title from the
 * stonecutter container's translation and uses the stonecutter item as its icon. Its single input
 * row comes from the recipe's ingredients, and its output is read from the holder's result.
 */
package com.cyledex.data_energistics.integration.guide.guideme;

import guideme.compiler.tags.RecipeTypeMappingSupplier;
import guideme.document.block.LytSlotGrid;
import guideme.document.block.recipes.LytStandardRecipeBox;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.StonecutterRecipe;

public final class StonecuttingGuideRecipeMappings implements RecipeTypeMappingSupplier {
    @Override
    public void collect(RecipeTypeMappings mappings) {
        // The vanilla type constant is registered statically, so unlike mod types it needs no
        // deferred lookup.
        mappings.add(RecipeType.STONECUTTING, StonecuttingGuideRecipeMappings::createRecipe);
    }

    private static LytStandardRecipeBox<StonecutterRecipe> createRecipe(RecipeHolder<StonecutterRecipe> holder) {
        StonecutterRecipe recipe = holder.value();
        return LytStandardRecipeBox.builder()
                .title(Component.translatable("container.stonecutter").getString())
                .icon(Items.STONECUTTER)
                .input(LytSlotGrid.row(recipe.getIngredients(), true))
                .outputFromResultOf(holder)
                .build(holder);
    }
}
