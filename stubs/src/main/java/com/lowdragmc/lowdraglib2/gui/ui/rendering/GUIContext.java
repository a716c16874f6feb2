// Stand-in for LDLib2's GUIContext: what a UI element draws with; drawing does nothing.
package com.lowdragmc.lowdraglib2.gui.ui.rendering;

import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public class GUIContext {
    public final Minecraft mc;
    public final GuiGraphics graphics;
    public final PoseStack pose;
    /** The partial tick of the frame being drawn. */
    public float partialTick;

    public GUIContext(Minecraft mc, GuiGraphics graphics) {
        this.mc = mc;
        this.graphics = graphics;
        this.pose = graphics.pose();
    }

    public void drawTexture(IGuiTexture texture, float x, float y, float width, float height) {
    }
}
