// Stand-in for LDLib2's UIEvent: one event delivered to UI elements, with its pointer data and propagation flags.
package com.lowdragmc.lowdraglib2.gui.ui.event;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import org.jspecify.annotations.Nullable;

public class UIEvent {
    public final String type;
    public @Nullable UIElement target;
    public int button;
    public long timeStamp;
    public float x;
    public float y;
    public float deltaX;
    public float deltaY;
    public float dragStartX;
    public float dragStartY;
    public DragHandler dragHandler = new DragHandler();
    public @Nullable HoverTooltips hoverTooltips;
    private boolean propagationStopped;
    private boolean immediatePropagationStopped;

    public UIEvent(String type) {
        this.type = type;
    }

    public void stopPropagation() {
        propagationStopped = true;
    }

    public void stopImmediatePropagation() {
        propagationStopped = true;
        immediatePropagationStopped = true;
    }

    /** Lets the current element's other listeners run, then stops. */
    public void stopLaterPropagation() {
        propagationStopped = true;
    }

    public boolean isPropagationStopped() {
        return propagationStopped;
    }

    public boolean isImmediatePropagationStopped() {
        return immediatePropagationStopped;
    }

    /** What is being dragged, if anything. */
    public static class DragHandler {
        public @Nullable Object draggingObject;
    }
}
