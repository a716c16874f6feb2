// Stand-in for LDLib2's (Taffy) layout style of an element: its position type, offsets, size, gaps and margins as
// set; nothing is laid out here.
package com.lowdragmc.lowdraglib2.gui.ui.style;

import dev.vfyjxf.taffy.style.TaffyPosition;

public class LayoutStyle {
    private TaffyPosition positionType = TaffyPosition.RELATIVE;
    private float left;
    private float top;
    private float width = Float.NaN;
    private float height = Float.NaN;

    public LayoutStyle positionType(TaffyPosition positionType) {
        this.positionType = positionType;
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

    public LayoutStyle width(float width) {
        this.width = width;
        return this;
    }

    public LayoutStyle height(float height) {
        this.height = height;
        return this;
    }

    public LayoutStyle widthPercent(float percent) {
        return this;
    }

    public LayoutStyle heightPercent(float percent) {
        return this;
    }

    public LayoutStyle gapRow(float gap) {
        return this;
    }

    public LayoutStyle gapColumn(float gap) {
        return this;
    }

    public LayoutStyle marginAll(float margin) {
        return this;
    }

    public TaffyPosition positionType() {
        return positionType;
    }

    public float left() {
        return left;
    }

    public float top() {
        return top;
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }
}
