// Stand-in for LDLib2's (Taffy) layout style of an element: its position and size; nothing is laid out here.
package com.lowdragmc.lowdraglib2.gui.ui.style;

import dev.vfyjxf.taffy.style.TaffyPosition;

public class LayoutStyle {
    private float width = Float.NaN;
    private float height = Float.NaN;
    private float left;
    private float top;
    private float padding;
    private TaffyPosition positionType = TaffyPosition.RELATIVE;

    public LayoutStyle width(float width) {
        this.width = width;
        return this;
    }

    public LayoutStyle height(float height) {
        this.height = height;
        return this;
    }

    public LayoutStyle left(float left) {
        this.left = left;
        return this;
    }

    public LayoutStyle top(float top) {
        this.top = top;
        return this;
    }

    public LayoutStyle paddingAll(float padding) {
        this.padding = padding;
        return this;
    }

    public LayoutStyle positionType(TaffyPosition positionType) {
        this.positionType = positionType;
        return this;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
