// Stand-in for AE2's StackSizeRenderer: draws an amount label over a slot; nothing is drawn.
package appeng.client.gui.me.common;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public final class StackSizeRenderer {
    private StackSizeRenderer() {
    }

    public static void renderSizeLabel(GuiGraphics guiGraphics, Font fontRenderer, float xPos, float yPos, String text) {
        renderSizeLabel(guiGraphics, fontRenderer, xPos, yPos, text, false);
    }

    public static void renderSizeLabel(GuiGraphics guiGraphics, Font fontRenderer, float xPos, float yPos, String text, boolean largeFonts) {
    }
}
