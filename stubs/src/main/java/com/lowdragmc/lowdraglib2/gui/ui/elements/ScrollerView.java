// Stand-in for LDLib2's ScrollerView: a scrollable view; its children go in the view container, beside a vertical and
// under a horizontal scroller.
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.data.ScrollDisplay;
import com.lowdragmc.lowdraglib2.gui.ui.data.ScrollerMode;

import java.util.function.Consumer;

/**
 * Builds a fixed tree in which verticalContainer holds the viewport, which wraps viewContainer,
 * and then the vertical scroller. Scroll children are added to and cleared from viewContainer
 * alone. In this stub the style settings are only stored, and neither scroller is tied to the
 * container's size or position, so nothing here scrolls or hides a scrollbar.
 */
public class ScrollerView extends UIElement {
    public final UIElement viewPort = new UIElement();
    public final UIElement viewContainer = new UIElement();
    public final UIElement verticalContainer = new UIElement();
    public final Scroller verticalScroller = new Scroller();
    public final Scroller horizontalScroller = new Scroller.Horizontal();
    private final ScrollerStyle scrollerStyle = new ScrollerStyle();

    public ScrollerView() {
        viewPort.addChild(viewContainer);
        verticalContainer.addChildren(viewPort, verticalScroller);
        addChildren(verticalContainer, horizontalScroller);
    }

    public ScrollerView scrollerStyle(Consumer<ScrollerStyle> style) {
        style.accept(scrollerStyle);
        return this;
    }

    public ScrollerView viewContainer(Consumer<UIElement> view) {
        view.accept(viewContainer);
        return this;
    }

    /** The height of the scrolled container, which the viewport shows part of. */
    public float getContainerHeight() {
        return viewContainer.getSizeHeight();
    }

    public ScrollerView addScrollViewChild(UIElement child) {
        viewContainer.addChild(child);
        return this;
    }

    public ScrollerView clearAllScrollViewChildren() {
        viewContainer.clearAllChildren();
        return this;
    }

    public static class ScrollerStyle {
        private ScrollerMode mode = ScrollerMode.VERTICAL;
        private boolean adaptiveWidth;
        private boolean adaptiveHeight;
        private ScrollDisplay verticalScrollDisplay = ScrollDisplay.AUTO;
        private ScrollDisplay horizontalScrollDisplay = ScrollDisplay.AUTO;

        public ScrollerStyle mode(ScrollerMode mode) {
            this.mode = mode;
            return this;
        }

        public ScrollerStyle verticalScrollDisplay(ScrollDisplay display) {
            this.verticalScrollDisplay = display;
            return this;
        }

        public ScrollerStyle horizontalScrollDisplay(ScrollDisplay display) {
            this.horizontalScrollDisplay = display;
            return this;
        }

        public ScrollerStyle adaptiveWidth(boolean adaptive) {
            this.adaptiveWidth = adaptive;
            return this;
        }

        public ScrollerStyle adaptiveHeight(boolean adaptive) {
            this.adaptiveHeight = adaptive;
            return this;
        }
    }
}
