/*
 * Static helpers that turn text components into tooltip lines. split cuts each component at '\n'
 * and keeps each piece's style. wrap also breaks any line wider than a pixel limit, using the
 * client font. Results come back as arrays or a list.
 */
package com.cyledex.data_energistics.client.gui.terminal.text;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectImmutableList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

import org.jspecify.annotations.NullMarked;

@NullMarked
public final class TerminalTooltipLines {
    private TerminalTooltipLines() {
    }

    public static Component[] split(Component... components) {
        return split(ObjectImmutableList.of(components)).toArray(Component[]::new);
    }

    /**
     * Lines no wider than maximumWidth pass through unchanged. Wider ones are broken by the font
     * splitter, and each part is rebuilt as a component from its styled runs.
     */
    public static Component[] wrap(int maximumWidth, Component... components) {
        var font = Minecraft.getInstance().font;
        var result = new ObjectArrayList<Component>();
        for (var line : split(ObjectImmutableList.of(components))) {
            if (font.width(line) <= maximumWidth) {
                result.add(line);
                continue;
            }

            for (var part : font.getSplitter().splitLines(line, maximumWidth, Style.EMPTY)) {
                MutableComponent wrapped = Component.empty();
                part.visit((style, text) -> {
                    wrapped.append(Component.literal(text).setStyle(style));
                    return Optional.empty();
                }, Style.EMPTY);
                result.add(wrapped);
            }
        }
        return result.toArray(Component[]::new);
    }

    /**
     * Each component starts its own line, so separate components never merge. "a\nb" gives two
     * lines, "a\n" gives "a" and an empty line, and an empty component gives one empty line.
     */
    public static ObjectList<Component> split(Iterable<? extends Component> components) {
        var result = new ObjectArrayList<Component>();
        for (var component : components) {
            ObjectList<MutableComponent> lines = new ObjectArrayList<>();
            lines.add(Component.empty());
            component.visit((style, text) -> {
                var start = 0;
                int newline;
                while ((newline = text.indexOf('\n', start)) >= 0) {
                    lines.getLast().append(Component.literal(text.substring(start, newline)).setStyle(style));
                    lines.add(Component.empty());
                    start = newline + 1;
                }
                // Skips the empty tail after a trailing newline or an empty run, so no empty
                // literal is appended.
                if (start < text.length()) {
                    lines.getLast().append(Component.literal(text.substring(start)).setStyle(style));
                }
                return Optional.empty();
            }, Style.EMPTY);
            result.addAll(lines);
        }
        return result;
    }
}
