package com.cyledex.data_energistics.util.input;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Receives key presses while a screen is open.
 */
@OnlyIn(Dist.CLIENT)
@FunctionalInterface
public interface ScreenKeyListener {
    /**
     * Gets the open screen and the cursor position when the key is pressed.
     */
    boolean onKeyPressed(Screen screen, SyncedKeyMapping mapping, double mouseX, double mouseY);
}
