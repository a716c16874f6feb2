// Stand-in for Minecraft's chat Style: how a piece of text is drawn; here only its colour (a formatting or an RGB value).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import org.jspecify.annotations.Nullable;

public final class Style {
    public static final Style EMPTY = new Style(null, null);
    private final @Nullable ChatFormatting color;
    private final @Nullable Integer rgb;

    private Style(@Nullable ChatFormatting color, @Nullable Integer rgb) {
        this.color = color;
        this.rgb = rgb;
    }

    public Style applyFormat(ChatFormatting format) {
        return new Style(format, null);
    }

    public Style withColor(int rgb) {
        return new Style(null, rgb);
    }

    /** This style over a parent: what this one leaves unset comes from the parent. */
    public Style applyTo(Style parent) {
        return color == null && rgb == null ? parent : this;
    }

    public @Nullable ChatFormatting getColor() {
        return color;
    }
}
