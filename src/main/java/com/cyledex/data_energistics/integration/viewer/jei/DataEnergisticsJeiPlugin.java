/*
 * JEI's entry point for the mod. JEI calls these hooks to learn the five AE2 resource keys as a
 * new ingredient type, the incineration category, the incineration recipes held by the client's
 * recipe manager, and the overlay handlers for container screens. Recipes are read when
 * registerRecipes runs, so only the recipes the client already has at that moment are listed.
 */
package com.cyledex.data_energistics.integration.viewer.jei;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.data.DERecipes;
import com.cyledex.data_energistics.integration.ae.ae2.key.DataFlowKey;
import com.cyledex.data_energistics.integration.ae.ae2.key.DataKey;
import com.cyledex.data_energistics.integration.ae.ae2.key.EchoKey;
import com.cyledex.data_energistics.integration.ae.ae2.key.ExperienceKey;
import com.cyledex.data_energistics.integration.ae.ae2.key.StellarFluxKey;
import com.cyledex.data_energistics.integration.viewer.jei.ingredient.DataResourceJeiIngredient;
import com.cyledex.data_energistics.integration.viewer.jei.recipe.incineration.IncinerationRecipeCategory;
import com.cyledex.data_energistics.integration.viewer.jei.ui.PlayerTerminalJeiGhostHandler;
import com.cyledex.data_energistics.integration.viewer.jei.ui.PlayerTerminalJeiGuiHandler;

import java.util.stream.Stream;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IModIngredientRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * The mod's JEI plugin, found by JEI through its annotation: the mod's own AE2 resources as ingredients, the
 * incineration category and the recipes the client received.
 */
@JeiPlugin
public final class DataEnergisticsJeiPlugin implements IModPlugin {
    @Override
    public ResourceLocation getPluginUid() {
        // JEI tells plugins apart by this id.
        return Data_Energistics.id("jei_plugin");
    }

    /**
     * The mod's own AE2 resources, one of each, so they can be looked up and dragged.
     */
    @Override
    public void registerIngredients(IModIngredientRegistration registration) {
        // Each key appears once with amount 1. The amount only matters for tooltips, because the
        // helper identifies an ingredient by its key alone.
        registration.register(DataResourceJeiIngredient.TYPE,
                Stream.of(DataKey.of(), DataFlowKey.of(), EchoKey.of(), ExperienceKey.of(), StellarFluxKey.of())
                        .map(key -> new DataResourceJeiIngredient(key, 1))
                        .toList(),
                new DataResourceJeiIngredient.Helper(),
                new DataResourceJeiIngredient.Renderer());
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        // A single category instance serves every incineration recipe.
        registration.addRecipeCategories(new IncinerationRecipeCategory());
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        ClientLevel level = Minecraft.getInstance().level;
        // Without a client level there is no recipe manager to read, so no incineration recipes
        // are registered in that pass.
        if (level == null) {
            return;
        }
        // Holders are reduced to their recipe values because the category's type is keyed on
        // IncinerationRecipe, not on RecipeHolder.
        registration.addRecipes(IncinerationRecipeCategory.TYPE, level.getRecipeManager()
                .getAllRecipesFor(DERecipes.INCINERATION_TYPE.get())
                .stream()
                .map(RecipeHolder::value)
                .toList());
    }

    /** The player terminal's overlay on every container screen: kept clear of JEI, and a drop target. */
    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // Both handlers are registered on AbstractContainerScreen, so they apply to every subclass
        // of it.
        registration.addGenericGuiContainerHandler(AbstractContainerScreen.class, new PlayerTerminalJeiGuiHandler<>());
        registration.addGhostIngredientHandler(AbstractContainerScreen.class, new PlayerTerminalJeiGhostHandler<>());
    }
}
