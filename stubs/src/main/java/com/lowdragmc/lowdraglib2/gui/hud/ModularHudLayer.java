// Stand-in for LDLib2's ModularHudLayer: a HUD layer that shows a ModularUI, or nothing in a frame where it returns
// null. Drawing does nothing here.
package com.lowdragmc.lowdraglib2.gui.hud;

import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.math.Size;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;

import org.jspecify.annotations.Nullable;

public interface ModularHudLayer extends LayeredDraw.Layer {
    @Nullable ModularUI getModularUI();

    /** The GUI-scaled size of the window the HUD is drawn on. */
    default Size getScreenSize() {
        var window = Minecraft.getInstance().getWindow();
        return Size.of(window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    @Override
    default void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        getModularUI();
    }
}
