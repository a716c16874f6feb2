// Stand-in for LDLib2's ColorSelector: an ARGB colour picker (preview, colour and alpha sliders, colour-model button,
// text fields). A colour set with notification reaches the change listener.
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import java.util.function.IntConsumer;

public class ColorSelector extends UIElement {
    public final UIElement colorPreview = new UIElement();
    public final UIElement colorSlider = new UIElement();
    public final UIElement alphaSlider = new UIElement();
    public final Button hsbButton = new Button();
    /** The hex field, then one field per channel. */
    public final UIElement textContainer = new UIElement();
    private IntConsumer onColorChange = color -> {
    };
    private int color = 0xFFFFFFFF;

    public ColorSelector() {
        textContainer.addChildren(new TextField(), new TextField(), new TextField(), new TextField());
        addChildren(colorPreview, colorSlider, alphaSlider, hsbButton, textContainer);
    }

    public int getColor() {
        return color;
    }

    public ColorSelector setColor(int color) {
        return setColor(color, true);
    }

    public ColorSelector setColor(int color, boolean notify) {
        this.color = color;
        if (notify) onColorChange.accept(color);
        return this;
    }

    public ColorSelector setOnColorChangeListener(IntConsumer listener) {
        this.onColorChange = listener;
        return this;
    }
}
