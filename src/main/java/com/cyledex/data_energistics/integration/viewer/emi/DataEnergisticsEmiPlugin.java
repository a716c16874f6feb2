/*
 * Registers everything the mod shows in EMI in one pass: the shared incineration category, a
 * drag-drop handler for the terminal overlay on every screen, and one IncinerationEmiRecipe for
 * each incineration recipe in the recipe manager EMI hands over.
 */
package com.cyledex.data_energistics.integration.viewer.emi;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.data.DERecipes;
import com.cyledex.data_energistics.integration.viewer.emi.recipe.incineration.IncinerationEmiRecipe;
import com.cyledex.data_energistics.integration.viewer.emi.ui.PlayerTerminalEmiDragHandler;
import com.cyledex.data_energistics.integration.viewer.xei.recipe.incineration.IncinerationRecipeDisplay;

import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiRecipeCategory;

import net.minecraft.client.gui.screens.Screen;


/**
 * The mod's EMI plugin, found by EMI through its annotation: the incineration category and its recipes, and the
 * player terminal overlay as a drop target.
 */
@EmiEntrypoint
public final class DataEnergisticsEmiPlugin implements EmiPlugin {
    /** Incineration, with a fire as its icon. */
    public static final EmiRecipeCategory INCINERATION = new EmiRecipeCategory(Data_Energistics.id("incineration"),
            (draw, x, y, delta) -> IncinerationRecipeDisplay.renderFireIcon(draw, x, y));

    @Override
    public void register(EmiRegistry registry) {
        // Every recipe added below is built with this same category object.
        registry.addCategory(INCINERATION);
        // The handler is registered for Screen, so it is offered on every screen, not only on
        // container screens.
        registry.addDragDropHandler(Screen.class, new PlayerTerminalEmiDragHandler());
        // Reads the recipes exposed by EMI's registry. An empty list adds no recipes and leaves
        // the category empty.
        for (var holder : registry.getRecipeManager().getAllRecipesFor(DERecipes.INCINERATION_TYPE.get())) {
            registry.addRecipe(new IncinerationEmiRecipe(INCINERATION, holder));
        }
    }
}
