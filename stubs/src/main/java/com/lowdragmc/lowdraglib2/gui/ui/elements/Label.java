// Stand-in for LDLib2's Label: an element showing a text.
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import net.minecraft.network.chat.Component;

public class Label extends TextElement {
    @Override
    public Label setText(Component text) {
        super.setText(text);
        return this;
    }

    public Component getValue() {
        return getText();
    }

    public Label setValue(Component value) {
        return setText(value);
    }
}
