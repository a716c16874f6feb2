// Stand-in for Minecraft's StringSplitter: breaks styled text into lines no wider than a width, measured by the
// stand-in font (6 pixels a character), at spaces where it can.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public class StringSplitter {
    private final int charWidth;

    public StringSplitter(int charWidth) {
        this.charWidth = charWidth;
    }

    /**
     * Multiplies the character count by one fixed width; the game asks a width provider for each
     * code point and its style.
     */
    public float stringWidth(FormattedText text) {
        int[] length = {0};
        text.visit((style, piece) -> {
            length[0] += piece.length();
            return Optional.empty();
        }, Style.EMPTY);
        return length[0] * charWidth;
    }

    /**
     * Breaks only on width and at spaces; a newline inside a piece does not start a new line here,
     * unlike the game.
     */
    public List<FormattedText> splitLines(FormattedText text, int maxWidth, Style style) {
        List<StringBuilder> texts = new ArrayList<>();
        List<List<FormattedText>> lines = new ArrayList<>();
        int perLine = Math.max(1, maxWidth / charWidth);
        texts.add(new StringBuilder());
        lines.add(new ArrayList<>());
        text.visit((pieceStyle, piece) -> {
            int start = 0;
            while (start < piece.length()) {
                var line = texts.getLast();
                int room = perLine - line.length();
                if (room <= 0) {
                    texts.add(new StringBuilder());
                    lines.add(new ArrayList<>());
                    continue;
                }
                int end = Math.min(piece.length(), start + room);
                if (end < piece.length()) {
                    int space = piece.lastIndexOf(' ', end);
                    if (space > start) end = space + 1;
                }
                String part = piece.substring(start, end);
                line.append(part);
                lines.getLast().add(FormattedText.of(part, pieceStyle));
                start = end;
                if (start < piece.length()) {
                    texts.add(new StringBuilder());
                    lines.add(new ArrayList<>());
                }
            }
            return Optional.empty();
        }, style);
        List<FormattedText> result = new ArrayList<>();
        for (var pieces : lines) {
            result.add(new FormattedText() {
                @Override
                public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent) {
                    for (var piece : pieces) {
                        var found = piece.visit(consumer, parent);
                        if (found.isPresent()) return found;
                    }
                    return Optional.empty();
                }
            });
        }
        return result;
    }
}
