// Stand-in for EMI's EmiRegistry: where plugins add categories and recipes.
package dev.emi.emi.api;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.item.crafting.RecipeManager;

public interface EmiRegistry {
    RecipeManager getRecipeManager();

    void addCategory(EmiRecipeCategory category);

    void addRecipe(EmiRecipe recipe);

    <T extends Screen> void addDragDropHandler(Class<T> clazz, EmiDragDropHandler<T> handler);
}
