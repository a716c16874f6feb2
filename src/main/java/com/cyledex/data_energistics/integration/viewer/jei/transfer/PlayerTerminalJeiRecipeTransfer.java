/*
 * Tells the terminal's transfer code whether the screen shown is JEI's own recipe screen, judged
 * by its class.
 */
package com.cyledex.data_energistics.integration.viewer.jei.transfer;

import mezz.jei.gui.recipes.RecipesGui;

import net.minecraft.client.gui.screens.Screen;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

/**
 * JEI's side of recipe transfer into the player terminal.
 */
@NullMarked
public final class PlayerTerminalJeiRecipeTransfer {
    private PlayerTerminalJeiRecipeTransfer() {
    }

    /** True for JEI's recipe screen, shown over the terminal's host while recipes are looked up. */
    public static boolean recipeScreen(@Nullable Screen screen) {
        // A null screen fails the instanceof check and gives false.
        return screen instanceof RecipesGui;
    }
}
