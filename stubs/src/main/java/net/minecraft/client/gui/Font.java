// Stand-in for Minecraft's Font: measures 6 pixels a character at size 9 and cuts text to a width; draws nothing.
package net.minecraft.client.gui;

import net.minecraft.client.StringSplitter;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

public class Font {
    public final int lineHeight = 9;
    private final StringSplitter splitter = new StringSplitter(6);

    /**
     * Every character counts as 6 pixels here, while the game adds up each glyph's advance, so
     * widths differ from the game's.
     */
    public int width(String text) {
        return text.length() * 6;
    }

    public int width(FormattedText text) {
        return (int) splitter.stringWidth(text);
    }

    /** The longest start of the text that fits the width (its styles are dropped). */
    public FormattedText substrByWidth(FormattedText text, int width) {
        String plain = text.getString();
        return FormattedText.of(plain.substring(0, Math.min(plain.length(), Math.max(0, width / 6))), Style.EMPTY);
    }

    /** Returns the x after the text; nothing is drawn. */
    public int drawInBatch(FormattedCharSequence text, float x, float y, int color, boolean dropShadow, Matrix4f pose,
            MultiBufferSource bufferSource, DisplayMode displayMode, int backgroundColor, int packedLight) {
        return (int) x + width(text.text());
    }

    public StringSplitter getSplitter() {
        return splitter;
    }

    /** How text is drawn against what is behind it. */
    public enum DisplayMode {
        NORMAL, SEE_THROUGH, POLYGON_OFFSET
    }
}
