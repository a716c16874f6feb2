/*
 * Checks a possibly null screen against the EMI and JEI terminal transfer helpers' recipeScreen
 * tests, asking each helper only when its mod is loaded.
 */
package com.cyledex.data_energistics.integration.viewer.xei.transfer;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.integration.viewer.emi.transfer.PlayerTerminalEmiRecipeTransfer;
import com.cyledex.data_energistics.integration.viewer.jei.transfer.PlayerTerminalJeiRecipeTransfer;

import net.minecraft.client.gui.screens.Screen;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

@NullMarked
public final class TerminalViewerScreens {
    private TerminalViewerScreens() {
    }

    /**
     * && binds tighter than ||, so each helper is asked only when its own mod is loaded, and a
     * loaded mod whose test fails falls through to the other.
     */
    public static boolean contains(@Nullable Screen screen) {
        return Data_Energistics.isModLoaded("emi") && PlayerTerminalEmiRecipeTransfer.recipeScreen(screen)
                || Data_Energistics.isModLoaded("jei") && PlayerTerminalJeiRecipeTransfer.recipeScreen(screen);
    }
}
