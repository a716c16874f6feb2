// Stand-in for LDLib2's (Taffy) layout style of an element: its fixed size; nothing is laid out here.
package com.lowdragmc.lowdraglib2.gui.ui.style;

public class LayoutStyle {
    private float width = Float.NaN;
    private float height = Float.NaN;

    public LayoutStyle width(float width) {
        this.width = width;
        return this;
    }

    public LayoutStyle height(float height) {
        this.height = height;
        return this;
    }
}
