// Stand-in for LDLib2's TextUtilities: splits text into lines and measures them with a font.
package com.lowdragmc.lowdraglib2.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Tuple;

public final class TextUtilities {
    private TextUtilities() {
    }

    /** The text in the given font; the stand-in has one font. */
    public static Component withFont(Component text, ResourceLocation font) {
        return text;
    }

    /** Each line with its width at fontSize, wrapped at maxWidth. */
    public static List<Tuple<FormattedCharSequence, Float>> computeFormattedLines(Font font, Component text, float fontSize, float maxWidth) {
        List<Tuple<FormattedCharSequence, Float>> lines = new ArrayList<>();
        float scale = fontSize / font.lineHeight;
        for (String line : text.getString().split("\n", -1)) {
            lines.add(new Tuple<>(FormattedCharSequence.forward(line), Math.min(maxWidth, font.width(line) * scale)));
        }
        return lines;
    }

    /** The first length characters of styled text, each piece keeping its style. */
    public static FormattedText truncateStyled(FormattedText text, int length) {
        List<FormattedText> pieces = new ArrayList<>();
        int[] left = {length};
        text.visit((style, piece) -> {
            if (left[0] <= 0) return Optional.of(true);
            String kept = piece.substring(0, Math.min(piece.length(), left[0]));
            left[0] -= kept.length();
            pieces.add(FormattedText.of(kept, style));
            return Optional.empty();
        }, Style.EMPTY);
        return new FormattedText() {
            @Override
            public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style) {
                for (FormattedText piece : pieces) {
                    Optional<T> found = piece.visit(consumer, style);
                    if (found.isPresent()) return found;
                }
                return Optional.empty();
            }
        };
    }
}
