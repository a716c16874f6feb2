/*
 * Tells JEI how to show incineration recipes. setRecipe places the input and result slots, draw
 * paints the base-block scene behind them, and getTooltipStrings answers for the scene area. Every
 * position and size comes from IncinerationRecipeDisplay, which the EMI recipe shares, so both
 * viewers lay the recipe out alike. The plugin registers one instance under TYPE and feeds it the
 * recipe values.
 */
package com.cyledex.data_energistics.integration.viewer.jei.recipe.incineration;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.api.recipe.incineration.IncinerationIngredient;
import com.cyledex.data_energistics.api.recipe.incineration.IncinerationRecipe;
import com.cyledex.data_energistics.integration.viewer.xei.recipe.incineration.IncinerationRecipeDisplay;

import java.util.Arrays;
import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Shows an incineration recipe in JEI: the inputs in columns of three with their counts, the base block with fire on
 * it in the middle (its tooltip says what becomes of the base), the results on the right.
 */
public final class IncinerationRecipeCategory implements IRecipeCategory<IncinerationRecipe> {
    /**
     * The plugin adds its recipes under this type, so both must use this same object.
     */
    public static final RecipeType<IncinerationRecipe> TYPE =
            new RecipeType<>(Data_Energistics.id("incineration"), IncinerationRecipe.class);
    /**
     * The size of one slot in pixels, and also the step between result slots.
     */
    private static final int SLOT_SIZE = 18;

    @Override
    public RecipeType<IncinerationRecipe> getRecipeType() {
        return TYPE;
    }

    @Override
    public Component getTitle() {
        // The title is a translation key, resolved in the client's language.
        return Component.translatable("recipe.data_energistics.incineration.action");
    }

    @Override
    public int getWidth() {
        // The width reaches one slot past the left edge of the result column, and the height ends
        // at the bottom of the scene.
        return IncinerationRecipeDisplay.OUTPUT_X + SLOT_SIZE;
    }

    @Override
    public int getHeight() {
        return IncinerationRecipeDisplay.SCENE_Y + IncinerationRecipeDisplay.SCENE_HEIGHT;
    }

    @Override
    public IDrawable getIcon() {
        return FireIcon.INSTANCE;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, IncinerationRecipe recipe, IFocusGroup focuses) {
        List<IncinerationIngredient> inputs = recipe.getItemInputs();
        // inputY receives the number of inputs along with the index, so an input's height can
        // depend on how many inputs there are.
        for (int index = 0; index < inputs.size(); index++) {
            IncinerationIngredient input = inputs.get(index);
            // Each stack the ingredient accepts is shown with the count the recipe takes.
            builder.addSlot(RecipeIngredientRole.INPUT,
                            IncinerationRecipeDisplay.inputX(index),
                            IncinerationRecipeDisplay.inputY(inputs.size(), index))
                    .addItemStacks(Arrays.stream(input.ingredient().getItems())
                            .map(stack -> stack.copyWithCount(input.count()))
                            .toList());
        }
        List<ItemStack> results = recipe.getResults();
        // Results go in one column, one slot apart; with three results they sit at OUTPUT_Y,
        // OUTPUT_Y + 18 and OUTPUT_Y + 36.
        for (int index = 0; index < results.size(); index++) {
            builder.addSlot(RecipeIngredientRole.OUTPUT,
                            IncinerationRecipeDisplay.OUTPUT_X,
                            IncinerationRecipeDisplay.OUTPUT_Y + index * SLOT_SIZE)
                    .addItemStack(results.get(index));
        }
    }

    @Override
    public void draw(IncinerationRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics guiGraphics, double mouseX, double mouseY) {
        // JEI's draw works in the category's coordinates, so the scene's offset is passed here,
        // whereas the EMI widget is already placed at that offset.
        IncinerationRecipeDisplay.renderScene(guiGraphics, recipe, IncinerationRecipeDisplay.SCENE_X, IncinerationRecipeDisplay.SCENE_Y);
    }

    @Override
    public List<Component> getTooltipStrings(IncinerationRecipe recipe, IRecipeSlotsView recipeSlotsView, double mouseX, double mouseY) {
        // Outside the scene the tooltip list is empty, which leaves slot tooltips to JEI.
        return IncinerationRecipeDisplay.isSceneHovered(mouseX, mouseY)
                ? IncinerationRecipeDisplay.sceneTooltip(recipe)
                : List.of();
    }

    /**
     * The category's icon: a 16 by 16 fire.
     */
    private enum FireIcon implements IDrawable {
        INSTANCE;

        @Override
        public int getWidth() {
            return 16;
        }

        @Override
        public int getHeight() {
            return 16;
        }

        @Override
        public void draw(GuiGraphics guiGraphics, int xOffset, int yOffset) {
            IncinerationRecipeDisplay.renderFireIcon(guiGraphics, xOffset, yOffset);
        }
    }
}
