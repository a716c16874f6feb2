// Stand-in for LDLib2's Label: an element showing a text, with its own text style.
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.style.TextStyle;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public class Label extends UIElement {
    private final TextStyle textStyle = new TextStyle();
    private Component text = Component.empty();

    public Label setText(Component text) {
        this.text = text;
        return this;
    }

    public Component getText() {
        return text;
    }

    public TextStyle getTextStyle() {
        return textStyle;
    }

    public Label textStyle(Consumer<TextStyle> style) {
        style.accept(textStyle);
        return this;
    }
}
