/*
 * Turns one incineration recipe into an EMI recipe. The constructor converts the recipe's counted
 * inputs and its results into EMI stacks once; those same lists serve EMI's lookups through
 * getInputs and getOutputs, and they fill the slots that addWidgets lays out. Every position and
 * size comes from IncinerationRecipeDisplay, which the JEI category shares, so both viewers draw
 * the same layout.
 */
package com.cyledex.data_energistics.integration.viewer.emi.recipe.incineration;

import com.cyledex.data_energistics.api.recipe.incineration.IncinerationIngredient;
import com.cyledex.data_energistics.api.recipe.incineration.IncinerationRecipe;
import com.cyledex.data_energistics.integration.viewer.xei.recipe.incineration.IncinerationRecipeDisplay;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.WidgetHolder;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * An incineration recipe in EMI, laid out as in JEI: the counted inputs in columns of three, the base block with
 * fire on it and its tooltip, the results on the right.
 */
public final class IncinerationEmiRecipe implements EmiRecipe {
    /**
     * The width and height of one slot in pixels, and also the step between stacked result slots.
     */
    private static final int SLOT_SIZE = 18;

    private final EmiRecipeCategory category;
    private final ResourceLocation id;
    private final IncinerationRecipe recipe;
    private final List<EmiIngredient> inputs;
    private final List<EmiStack> outputs;

    public IncinerationEmiRecipe(EmiRecipeCategory category, RecipeHolder<IncinerationRecipe> holder) {
        this.category = category;
        this.id = holder.id();
        this.recipe = holder.value();
        // Each input keeps its count, so an ingredient that takes three items shows as three.
        this.inputs = recipe.getItemInputs().stream()
                .map(input -> EmiIngredient.of(input.ingredient(), input.count()))
                .toList();
        this.outputs = recipe.getResults().stream().map(EmiStack::of).toList();
    }

    @Override
    public EmiRecipeCategory getCategory() {
        return category;
    }

    @Override
    public ResourceLocation getId() {
        return id;
    }

    @Override
    public List<EmiIngredient> getInputs() {
        return inputs;
    }

    @Override
    public List<EmiStack> getOutputs() {
        return outputs;
    }

    @Override
    public int getDisplayWidth() {
        // The display ends one slot past the left edge of the result column.
        return IncinerationRecipeDisplay.OUTPUT_X + SLOT_SIZE;
    }

    @Override
    public int getDisplayHeight() {
        return IncinerationRecipeDisplay.SCENE_Y + IncinerationRecipeDisplay.SCENE_HEIGHT;
    }

    @Override
    public void addWidgets(WidgetHolder widgets) {
        List<IncinerationIngredient> itemInputs = recipe.getItemInputs();
        // inputY receives the total number of inputs along with the index, so each position can
        // depend on how many inputs there are.
        for (int index = 0; index < inputs.size(); index++) {
            widgets.addSlot(inputs.get(index),
                    IncinerationRecipeDisplay.inputX(index),
                    IncinerationRecipeDisplay.inputY(itemInputs.size(), index));
        }
        // The drawable is placed at the scene's offset, so the scene is rendered at 0,0 inside it.
        // The JEI category draws in its own coordinates and passes the offset instead.
        widgets.addDrawable(IncinerationRecipeDisplay.SCENE_X, IncinerationRecipeDisplay.SCENE_Y,
                IncinerationRecipeDisplay.SCENE_WIDTH, IncinerationRecipeDisplay.SCENE_HEIGHT,
                (draw, mouseX, mouseY, delta) -> IncinerationRecipeDisplay.renderScene(draw, recipe, 0, 0));
        widgets.addTooltipText(IncinerationRecipeDisplay.sceneTooltip(recipe),
                IncinerationRecipeDisplay.SCENE_X, IncinerationRecipeDisplay.SCENE_Y,
                IncinerationRecipeDisplay.SCENE_WIDTH, IncinerationRecipeDisplay.SCENE_HEIGHT);
        for (int index = 0; index < outputs.size(); index++) {
            // Results stack downward one slot apart, so the third result sits at OUTPUT_Y + 36.
            // recipeContext links each result slot to this recipe.
            widgets.addSlot(outputs.get(index), IncinerationRecipeDisplay.OUTPUT_X, IncinerationRecipeDisplay.OUTPUT_Y + index * SLOT_SIZE)
                    .recipeContext(this);
        }
    }
}
