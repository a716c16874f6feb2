// Stand-in for LDLib2's (Taffy) layout style of an element: its position and size and the values set on it; nothing is
// laid out here beyond fixed and percent positions and sizes (see UIElement).
package com.lowdragmc.lowdraglib2.gui.ui.style;

import dev.vfyjxf.taffy.style.AlignItems;
import dev.vfyjxf.taffy.style.FlexDirection;
import dev.vfyjxf.taffy.style.TaffyDisplay;
import dev.vfyjxf.taffy.style.TaffyPosition;

import java.util.HashMap;
import java.util.Map;

public class LayoutStyle {
    private final Map<String, Object> values = new HashMap<>();
    private float width = Float.NaN;
    private float height = Float.NaN;
    private float left;
    private float top;

    private LayoutStyle put(String name, Object value) {
        values.put(name, value);
        return this;
    }

    /** The value last set under name (e.g. "display"), or null. */
    public Object get(String name) {
        return values.get(name);
    }

    public LayoutStyle width(float width) {
        this.width = width;
        return this;
    }

    public LayoutStyle height(float height) {
        this.height = height;
        return this;
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    public LayoutStyle left(float left) {
        this.left = left;
        values.remove("left-percent");
        return this;
    }

    public LayoutStyle top(float top) {
        this.top = top;
        values.remove("top-percent");
        return this;
    }

    public float left() {
        return left;
    }

    public float top() {
        return top;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public LayoutStyle widthPercent(float percent) { return put("width-percent", percent); }
    public LayoutStyle heightPercent(float percent) { return put("height-percent", percent); }
    public LayoutStyle leftPercent(float percent) { return put("left-percent", percent); }
    public LayoutStyle topPercent(float percent) { return put("top-percent", percent); }
    public LayoutStyle right(float value) { return put("right", value); }
    public LayoutStyle bottom(float value) { return put("bottom", value); }
    public LayoutStyle maxWidth(float value) { return put("max-width", value); }
    public LayoutStyle maxHeight(float value) { return put("max-height", value); }
    public LayoutStyle paddingLeft(float value) { return put("padding-left", value); }
    public LayoutStyle paddingRight(float value) { return put("padding-right", value); }
    public LayoutStyle paddingTop(float value) { return put("padding-top", value); }
    public LayoutStyle paddingBottom(float value) { return put("padding-bottom", value); }
    public LayoutStyle heightAuto() { return put("height-auto", true); }
    public LayoutStyle minWidth(float value) { return put("min-width", value); }
    public LayoutStyle minHeight(float value) { return put("min-height", value); }
    public LayoutStyle flex(float value) { return put("flex", value); }
    public LayoutStyle flexShrink(float value) { return put("flex-shrink", value); }
    public LayoutStyle flexDirection(FlexDirection value) { return put("flex-direction", value); }
    public LayoutStyle alignItems(AlignItems value) { return put("align-items", value); }
    public LayoutStyle display(TaffyDisplay value) { return put("display", value); }
    public LayoutStyle positionType(TaffyPosition value) { return put("position", value); }
    public LayoutStyle gapAll(float value) { return put("gap", value); }
    public LayoutStyle gapRow(float value) { return put("gap-row", value); }
    public LayoutStyle gapColumn(float value) { return put("gap-column", value); }
    public LayoutStyle paddingAll(float value) { return put("padding", value); }
    public LayoutStyle paddingVertical(float value) { return put("padding-vertical", value); }
    public LayoutStyle paddingHorizontal(float value) { return put("padding-horizontal", value); }
    public LayoutStyle marginTop(float value) { return put("margin-top", value); }
    public LayoutStyle marginAll(float value) { return put("margin", value); }
}
