// Stand-in for Minecraft's chat Style: how a piece of text is drawn; here only its colour (a formatting or an RGB value)
// and what it shows when hovered.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import org.jspecify.annotations.Nullable;

public final class Style {
    public static final Style EMPTY = new Style(null, null, null);
    private final @Nullable ChatFormatting color;
    private final @Nullable Integer rgb;
    private final @Nullable HoverEvent hoverEvent;

    private Style(@Nullable ChatFormatting color, @Nullable Integer rgb, @Nullable HoverEvent hoverEvent) {
        this.color = color;
        this.rgb = rgb;
        this.hoverEvent = hoverEvent;
    }

    public Style applyFormat(ChatFormatting format) {
        // Any format, even a non-colour one such as BOLD, replaces the colour here. Minecraft's
        // applyFormat sets bold, italic and the like as separate flags.
        return new Style(format, null, hoverEvent);
    }

    public Style withColor(int rgb) {
        return new Style(null, rgb, hoverEvent);
    }

    /** This style over a parent: what this one leaves unset comes from the parent. */
    public Style applyTo(Style parent) {
        Style coloured = color == null && rgb == null ? parent : this;
        HoverEvent hover = hoverEvent != null ? hoverEvent : parent.hoverEvent;
        return coloured.hoverEvent == hover ? coloured : coloured.withHoverEvent(hover);
    }

    public Style withHoverEvent(@Nullable HoverEvent hoverEvent) {
        return new Style(color, rgb, hoverEvent);
    }

    public @Nullable HoverEvent getHoverEvent() {
        return hoverEvent;
    }

    public @Nullable ChatFormatting getColor() {
        return color;
    }
}
