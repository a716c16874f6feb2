// Stand-in for Minecraft's Font: measures text as six pixels a character (no glyphs are loaded).
package net.minecraft.client.gui;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * 6;
    }
}
