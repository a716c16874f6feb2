// Stand-in for Minecraft's MutableComponent: a Component whose siblings can be appended.
package net.minecraft.network.chat;

import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

import java.util.ArrayList;
import java.util.List;

import org.jspecify.annotations.Nullable;

public class MutableComponent implements Component {
    private final String contents;
    private final @Nullable String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String contents, @Nullable String key, Object[] args) {
        this.contents = contents;
        this.key = key;
        this.args = args;
    }

    @Override
    public String contents() {
        return contents;
    }

    /** The translation key, or null for literal text. */
    public @Nullable String getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        this.style = style.applyFormat(format);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        return setStyle(change.apply(style));
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    /** The colour set with withStyle, or null. */
    public @Nullable ChatFormatting getColor() {
        return style.getColor();
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    @Override
    public boolean equals(Object other) {
        // Style and key are not compared, so a literal and a translatable with the same text and
        // no arguments count as equal. Minecraft's equals compares the content type and style too.
        return other instanceof MutableComponent component && contents.equals(component.contents)
                && java.util.Arrays.equals(args, component.args) && siblings.equals(component.siblings);
    }

    @Override
    public int hashCode() {
        return contents.hashCode() * 31 + siblings.hashCode();
    }

    @Override
    public String toString() {
        return getString();
    }
}
