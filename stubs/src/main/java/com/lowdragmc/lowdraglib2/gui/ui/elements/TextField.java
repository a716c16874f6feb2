// Stand-in for LDLib2's TextField: an editable line of text whose changes pass a validator and reach a responder.
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.network.chat.Component;

public class TextField extends UIElement {
    private final TextFieldStyle textFieldStyle = new TextFieldStyle();
    private Predicate<String> validator = text -> true;
    private Consumer<String> responder = text -> { };
    private String value = "";
    private boolean focused;

    /** Accepts any characters (instead of a number format). */
    public TextField setAnyString() {
        validator = text -> true;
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

    public TextField setValue(String value, boolean notify) {
        return setText(value, notify);
    }

    public String getValue() {
        return value;
    }

    /** Sets the text if the validator takes it; notify tells the responder, as typing does. */
    public TextField setText(String text, boolean notify) {
        if (validator.test(text)) {
            this.value = text;
            if (notify) responder.accept(text);
        }
        return this;
    }

    public TextField textFieldStyle(Consumer<TextFieldStyle> style) {
        style.accept(textFieldStyle);
        return this;
    }

    public TextField setFocused(boolean focused) {
        this.focused = focused;
        return this;
    }

    @Override
    public boolean isFocused() {
        return focused;
    }

    public static class TextFieldStyle {
        private float fontSize = 9;
        private int textColor = -1;
        private int cursorColor = -1;
        private boolean textShadow = true;
        private IGuiTexture focusOverlay = IGuiTexture.EMPTY;
        private Component placeholder = Component.empty();

        public TextFieldStyle fontSize(float fontSize) { this.fontSize = fontSize; return this; }
        public TextFieldStyle textColor(int textColor) { this.textColor = textColor; return this; }
        public TextFieldStyle cursorColor(int cursorColor) { this.cursorColor = cursorColor; return this; }
        public TextFieldStyle textShadow(boolean textShadow) { this.textShadow = textShadow; return this; }
        public TextFieldStyle focusOverlay(IGuiTexture focusOverlay) { this.focusOverlay = focusOverlay; return this; }
        public TextFieldStyle placeholder(Component placeholder) { this.placeholder = placeholder; return this; }
    }
}
