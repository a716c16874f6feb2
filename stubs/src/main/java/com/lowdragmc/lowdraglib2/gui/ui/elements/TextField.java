// Stand-in for LDLib2's TextField: an editable line of text whose changes pass a validator and reach a responder.
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.style.PropertyRegistry;
import com.lowdragmc.lowdraglib2.gui.ui.style.TextStyle;

import java.util.function.Consumer;
import java.util.function.Predicate;

public class TextField extends UIElement {
    private final TextFieldStyle textFieldStyle = new TextFieldStyle();
    private Predicate<String> validator = text -> true;
    private Consumer<String> responder = text -> { };
    private String text = "";
    private boolean focused;

    /** Accepts any characters (instead of a number format). */
    public TextField setAnyString() {
        return this;
    }

    public TextField setTextValidator(Predicate<String> validator) {
        this.validator = validator;
        return this;
    }

    public TextField setTextResponder(Consumer<String> responder) {
        this.responder = responder;
        return this;
    }

    public TextField textFieldStyle(Consumer<TextFieldStyle> style) {
        style.accept(textFieldStyle);
        return this;
    }

    /** Sets the text if the validator takes it; notify tells the responder, as typing does. */
    public TextField setText(String text, boolean notify) {
        if (validator.test(text)) {
            this.text = text;
            if (notify) {
                responder.accept(text);
            }
        }
        return this;
    }

    public String getText() {
        return text;
    }

    public TextField setFocused(boolean focused) {
        this.focused = focused;
        return this;
    }

    @Override
    public boolean isFocused() {
        return focused;
    }

    public static class TextFieldStyle extends TextStyle {
        @Override
        public TextFieldStyle fontSize(float fontSize) {
            super.fontSize(fontSize);
            return this;
        }

        @Override
        public TextFieldStyle textColor(int color) {
            super.textColor(color);
            return this;
        }

        @Override
        public TextFieldStyle textShadow(boolean shadow) {
            super.textShadow(shadow);
            return this;
        }

        public TextFieldStyle focusOverlay(IGuiTexture texture) {
            setInline(PropertyRegistry.FOCUS_OVERLAY, texture);
            return this;
        }
    }
}
