// Stand-in for LDLib2's UIEvent: an input event travelling through the UI tree, with what its handlers leave on it.
package com.lowdragmc.lowdraglib2.gui.ui.event;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import org.jspecify.annotations.Nullable;

public class UIEvent {
    public static final String MOUSE_DOWN = "mouseDown";
    public static final String CLICK = "click";

    public final String type;
    public final UIElement target;
    public int button;
    public boolean hasHandler;
    public @Nullable HoverTooltips hoverTooltips;
    /** What a drag-and-drop or viewer event carries, or what a handler answers with. */
    public @Nullable Object customData;
    private boolean propagationStopped;

    public UIEvent(String type, UIElement target) {
        this.type = type;
        this.target = target;
    }

    public void stopPropagation() {
        this.propagationStopped = true;
    }
}
