// Stand-in for LDLib2's Scroller: a scroll bar with head and tail buttons; its value runs from 0 to 1 and listeners
// hear each notified change. Horizontal is the sideways one.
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
    private float value;

    public Scroller() {
        addChildren(headButton.markAsInternal(), scrollContainer.markAsInternal(), tailButton.markAsInternal());
        scrollContainer.addChild(scrollBar.markAsInternal());
    }

    public Scroller scrollerStyle(Consumer<ScrollerStyle> style) {
        style.accept(scrollerStyle);
        return this;
    }

    public Scroller setOnValueChanged(Consumer<Float> onValueChanged) {
        this.onValueChanged = onValueChanged;
        return this;
    }

    public Scroller setNormalizedValue(float value, boolean notify) {
        this.value = Math.clamp(value, 0f, 1f);
        if (notify) {
            onValueChanged.accept(this.value);
        }
        return this;
    }

    public static class Horizontal extends Scroller {
    }

    public static class ScrollerStyle {
        private float scrollBarSize;
        private float scrollDelta;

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
