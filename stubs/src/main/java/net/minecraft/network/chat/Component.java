// Stand-in for Minecraft's chat Component: literal or translatable text with appended siblings; no styling is drawn.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

import net.minecraft.util.FormattedCharSequence;

import java.util.List;
import java.util.Optional;

public interface Component extends Message, FormattedText {
    /** The literal text, or the translation key for a translatable component. */
    String contents();

    List<Component> getSiblings();

    /** The plain text: the contents followed by every sibling's text. */
    default String getString() {
        StringBuilder text = new StringBuilder(contents());
        for (Component sibling : getSiblings()) {
            text.append(sibling.getString());
        }
        return text.toString();
    }

    /** The plain text, cut to at most maxLength characters. */
    default String getString(int maxLength) {
        String text = getString();
        return text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    default Style getStyle() {
        return Style.EMPTY;
    }

    /** Visits the contents, then each sibling, each styled over this component's style. */
    @Override
    default <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style) {
        Style own = getStyle().applyTo(style);
        Optional<T> found = consumer.accept(own, contents());
        for (Component sibling : getSiblings()) {
            if (found.isPresent()) return found;
            found = sibling.visit(consumer, own);
        }
        return found;
    }

    /** The text as one line in display order. */
    default FormattedCharSequence getVisualOrderText() {
        return FormattedCharSequence.forward(getString());
    }

    default MutableComponent copy() {
        // The copy keeps no style here, while Minecraft's copy carries the style over.
        MutableComponent copy = new MutableComponent(contents(), this instanceof MutableComponent mutable ? mutable.getKey() : null,
                this instanceof MutableComponent mutable ? mutable.getArgs() : new Object[0]);
        getSiblings().forEach(copy::append);
        return copy;
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key, key, args);
    }
}
