// Stand-in for LDLib2's ModularHudLayer: a HUD layer that shows a ModularUI, or nothing in a frame where it returns
// null. Drawing does nothing here.
package com.lowdragmc.lowdraglib2.gui.hud;

import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;

import org.jspecify.annotations.Nullable;

public interface ModularHudLayer extends LayeredDraw.Layer {
    @Nullable ModularUI getModularUI();

    @Override
    default void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        getModularUI();
    }
}
