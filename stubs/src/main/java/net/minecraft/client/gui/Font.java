// Stand-in for Minecraft's Font: measures 6 pixels a character at size 9; draws nothing.
package net.minecraft.client.gui;

import net.minecraft.client.StringSplitter;
import net.minecraft.network.chat.FormattedText;

public class Font {
    public final int lineHeight = 9;
    private final StringSplitter splitter = new StringSplitter(6);

    public int width(String text) {
        return text.length() * 6;
    }

    public int width(FormattedText text) {
        return (int) splitter.stringWidth(text);
    }

    public StringSplitter getSplitter() {
        return splitter;
    }
}
