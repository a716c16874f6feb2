// Stand-in for Minecraft's GuiGraphics: GUI drawing with a pose stack; nothing is drawn.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();

    public PoseStack pose() {
        return pose;
    }

    public void flush() {
    }
}
