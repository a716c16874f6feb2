// Stand-in for Brigadier's Suggestion: one completion and its tooltip.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;

import org.jspecify.annotations.Nullable;

public record Suggestion(String text, @Nullable Message tooltip) {
    public String getText() {
        return text;
    }

    public @Nullable Message getTooltip() {
        return tooltip;
    }
}
