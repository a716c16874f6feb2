// Stand-in for LDLib2's Scroller: a scroll bar with head and tail buttons; its value runs over a range (0 to 1 unless
// set), listeners hear each notified change, and the mouse wheel moves it by the style's scroll delta (a fraction of the
// range). Horizontal and Vertical are its two directions.
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import java.util.function.Consumer;

public class Scroller extends UIElement {
    public final Button headButton = new Button();
    public final Button tailButton = new Button();
    public final UIElement scrollContainer = new UIElement();
    public final Button scrollBar = new Button();
    private final ScrollerStyle scrollerStyle = new ScrollerStyle();
    private Consumer<Float> onValueChanged = value -> {
    };
    private float min;
    private float max = 1;
    private float value;

    public Scroller() {
        addChildren(headButton.markAsInternal(), scrollContainer.markAsInternal(), tailButton.markAsInternal());
        scrollContainer.addChild(scrollBar.markAsInternal());
    }

    public Scroller scrollerStyle(Consumer<ScrollerStyle> style) {
        style.accept(scrollerStyle);
        return this;
    }

    public ScrollerStyle getScrollerStyle() {
        return scrollerStyle;
    }

    public Scroller setOnValueChanged(Consumer<Float> onValueChanged) {
        this.onValueChanged = onValueChanged;
        return this;
    }

    /** Keeps the value inside the new range, without notifying. */
    public Scroller setRange(float min, float max) {
        this.min = min;
        this.max = Math.max(min, max);
        this.value = Math.clamp(value, this.min, this.max);
        return this;
    }

    public Float getValue() {
        return value;
    }

    public Scroller setValue(Float value) {
        float clamped = Math.clamp(value, min, max);
        if (clamped != this.value) {
            this.value = clamped;
            onValueChanged.accept(clamped);
        }
        return this;
    }

    public float getNormalizedValue() {
        return max == min ? 0 : (value - min) / (max - min);
    }

    public Scroller setNormalizedValue(float value) {
        return setNormalizedValue(value, true);
    }

    public Scroller setNormalizedValue(float value, boolean notify) {
        this.value = min + Math.clamp(value, 0f, 1f) * (max - min);
        if (notify) {
            onValueChanged.accept(this.value);
        }
        return this;
    }

    /** A wheel turn up (positive) scrolls back by the scroll delta. */
    public void scrollByWheel(double wheelDelta) {
        setNormalizedValue(getNormalizedValue() - (float) wheelDelta * scrollerStyle.scrollDelta);
    }

    /** The thumb's size, in percent of the rail. */
    public Scroller setScrollBarSize(float percent) {
        scrollerStyle.scrollBarSize(percent);
        return this;
    }

    public static class Horizontal extends Scroller {
    }

    public static class Vertical extends Scroller {
    }

    public static class ScrollerStyle {
        private float scrollBarSize;
        private float scrollDelta = 0.1f;

        public ScrollerStyle scrollBarSize(float size) {
            this.scrollBarSize = size;
            return this;
        }

        public ScrollerStyle scrollDelta(float delta) {
            this.scrollDelta = delta;
            return this;
        }
    }
}
