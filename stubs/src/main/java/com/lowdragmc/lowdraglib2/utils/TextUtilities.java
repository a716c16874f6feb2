// Stand-in for LDLib2's TextUtilities: splits text into lines and measures them with a font.
package com.lowdragmc.lowdraglib2.utils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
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
}
