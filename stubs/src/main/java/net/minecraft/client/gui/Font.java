// Stand-in for Minecraft's Font: measures 6 pixels a character at size 9; draws nothing.
package net.minecraft.client.gui;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * 6;
    }
}
