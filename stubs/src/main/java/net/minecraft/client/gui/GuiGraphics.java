// Stand-in for Minecraft's GuiGraphics: what screens draw with; nothing is drawn here.
package net.minecraft.client.gui;

public class GuiGraphics {
    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    /** Returns the x after the text. */
    public int drawString(Font font, String text, int x, int y, int color) {
        return x + font.width(text);
    }
}
