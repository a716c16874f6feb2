// Stand-in for EMI's EmiRecipeFiller: the recipe handler EMI picks for a screen; EMI's handler registry is not
// rebuilt, so it picks none.
package dev.emi.emi.registry;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.handler.EmiRecipeHandler;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.jspecify.annotations.Nullable;

public class EmiRecipeFiller {
    public static <T extends AbstractContainerMenu> @Nullable EmiRecipeHandler<T> getFirstValidHandler(
            EmiRecipe recipe, @Nullable AbstractContainerScreen<T> screen) {
        return null;
    }
}
