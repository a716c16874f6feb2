package com.cyledex.data_energistics.integration.viewer.jei;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.data.DERecipes;
import com.cyledex.data_energistics.integration.viewer.jei.recipe.incineration.IncinerationRecipeCategory;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * The mod's JEI plugin, found by JEI through its annotation: the incineration category and the recipes the client
 * received.
 */
@JeiPlugin
public final class DataEnergisticsJeiPlugin implements IModPlugin {
    @Override
    public ResourceLocation getPluginUid() {
        return Data_Energistics.id("jei_plugin");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        registration.addRecipeCategories(new IncinerationRecipeCategory());
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        registration.addRecipes(IncinerationRecipeCategory.TYPE, level.getRecipeManager()
                .getAllRecipesFor(DERecipes.INCINERATION_TYPE.get())
                .stream()
                .map(RecipeHolder::value)
                .toList());
    }
}
