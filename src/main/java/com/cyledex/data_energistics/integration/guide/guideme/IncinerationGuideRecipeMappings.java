/*
 * Lays out incineration recipes for the guide as a single horizontal row. The row reads left to
 * right: an input column, an arrow, the incineration scene, a second arrow and the result column.
 * Input stacks are rebuilt to show each input's required count. The scene and the fire icon are
 * only created on the client side; any other side gets empty paragraphs in their place, so the row
 * keeps the same order of elements.
 */
package com.cyledex.data_energistics.integration.guide.guideme;

import com.cyledex.data_energistics.api.recipe.incineration.IncinerationIngredient;
import com.cyledex.data_energistics.api.recipe.incineration.IncinerationRecipe;
import com.cyledex.data_energistics.common.data.DERecipes;
import com.cyledex.data_energistics.integration.guide.guideme.client.IncinerationGuideFireIcon;
import com.cyledex.data_energistics.integration.guide.guideme.client.IncinerationGuideScene;

import guideme.compiler.tags.RecipeTypeMappingSupplier;
import guideme.document.LytSize;
import guideme.document.block.AlignItems;
import guideme.document.block.LytGuiSprite;
import guideme.document.block.LytHBox;
import guideme.document.block.LytParagraph;
import guideme.document.block.LytSlotGrid;
import guideme.document.block.recipes.LytStandardRecipeBox;
import guideme.render.GuiAssets;

import java.util.Arrays;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.fml.loading.FMLEnvironment;

public final class IncinerationGuideRecipeMappings implements RecipeTypeMappingSupplier {
    @Override
    public void collect(RecipeTypeMappings mappings) {
        mappings.add(DERecipes.INCINERATION_TYPE.get(), IncinerationGuideRecipeMappings::createRecipe);
    }

    private static LytStandardRecipeBox<IncinerationRecipe> createRecipe(
            RecipeHolder<IncinerationRecipe> holder) {
        IncinerationRecipe recipe = holder.value();

        // Wrapping is off so the five parts always stay on one line and the arrows keep pointing
        // from inputs to results.
        LytHBox row = new LytHBox();
        row.setGap(2);
        row.setAlignItems(AlignItems.CENTER);
        row.setWrap(false);
        // Each input is turned into an ingredient whose stacks carry the required count, so a slot
        // shows an amount such as 4 rather than 1.
        row.append(LytSlotGrid.column(recipe.getItemInputs().stream()
                .map(IncinerationGuideRecipeMappings::withCount)
                .toList(), true));
        row.append(arrow());
        // The scene class draws with client renderer types, so a dedicated server gets an empty
        // paragraph here instead.
        row.append(FMLEnvironment.dist.isClient() ? new IncinerationGuideScene(recipe) : LytParagraph.of(""));
        row.append(arrow());
        row.append(LytSlotGrid.columnFromStack(recipe.getResults(), true));

        return LytStandardRecipeBox.builder()
                .title(Component.translatable("recipe.data_energistics.incineration.action").getString())
                .icon(FMLEnvironment.dist.isClient() ? new IncinerationGuideFireIcon() : LytParagraph.of(""))
                .customBody(row)
                .build(holder);
    }

    /**
     * Builds a new sprite on each call, because one element cannot be placed twice in the row; the
     * fixed 24 by 17 size sets the space each arrow takes.
     */
    private static LytGuiSprite arrow() {
        return new LytGuiSprite(GuiAssets.ARROW, new LytSize(24, 17));
    }

    /**
     * For an ingredient that matches two items with a count of 3, this yields two stacks of 3,
     * which the slot cycles through.
     */
    private static Ingredient withCount(IncinerationIngredient input) {
        return Ingredient.of(Arrays.stream(input.ingredient().getItems())
                .map(stack -> {
                    // The stack is copied before its count is set, so the stacks the ingredient
                    // hands out are not altered.
                    ItemStack copy = stack.copy();
                    copy.setCount(input.count());
                    return copy;
                }));
    }
}
