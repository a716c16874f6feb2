// Stand-in for LDLib2's TextField: a one-line text input holding its value.
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.network.chat.Component;

public class TextField extends UIElement {
    private final TextFieldStyle textFieldStyle = new TextFieldStyle();
    private Predicate<String> validator = text -> true;
    private String value = "";

    public TextField setAnyString() {
        validator = text -> true;
        return this;
    }

    public String getValue() {
        return value;
    }

    /** Sets the text, if the field's validator accepts it. */
    public TextField setValue(String value) {
        if (validator.test(value)) this.value = value;
        return this;
    }

    public TextField textFieldStyle(Consumer<TextFieldStyle> style) {
        style.accept(textFieldStyle);
        return this;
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
