// Stand-in for LDLib2's ScrollerView: a scrollable view; its children go in the view container.
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.data.ScrollerMode;

import java.util.function.Consumer;

public class ScrollerView extends UIElement {
    public final UIElement viewPort = new UIElement();
    public final UIElement viewContainer = new UIElement();
    public final Scroller verticalScroller = new Scroller();
    private final ScrollerStyle scrollerStyle = new ScrollerStyle();

    public ScrollerView() {
        viewPort.addChild(viewContainer);
        addChildren(viewPort, verticalScroller);
    }

    public ScrollerView scrollerStyle(Consumer<ScrollerStyle> style) {
        style.accept(scrollerStyle);
        return this;
    }

    public ScrollerView viewContainer(Consumer<UIElement> view) {
        view.accept(viewContainer);
        return this;
    }

    public ScrollerView addScrollViewChild(UIElement child) {
        viewContainer.addChild(child);
        return this;
    }

    public ScrollerView clearAllScrollViewChildren() {
        viewContainer.clearAllChildren();
        return this;
    }

    public static class Scroller extends UIElement {
        public final UIElement scrollContainer = new UIElement();
        public final Button scrollBar = new Button();

        public Scroller() {
            scrollContainer.addChild(scrollBar);
            addChild(scrollContainer);
        }
    }

    public static class ScrollerStyle {
        private ScrollerMode mode = ScrollerMode.VERTICAL;
        private boolean adaptiveWidth;
        private boolean adaptiveHeight;

        public ScrollerStyle mode(ScrollerMode mode) {
            this.mode = mode;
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
