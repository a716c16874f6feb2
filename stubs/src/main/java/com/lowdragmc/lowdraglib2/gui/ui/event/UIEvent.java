// Stand-in for LDLib2's UIEvent: an event of a type ("mouseDown", "mouseClick", "keyDown", "tick", "hoverTooltips", ...)
// delivered to UI elements, with its pointer or key data, the tooltips a hover listener fills in and propagation flags.
package com.lowdragmc.lowdraglib2.gui.ui.event;

import org.lwjgl.glfw.GLFW;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import org.jspecify.annotations.Nullable;

public class UIEvent {
    public final String type;
    /** Whether the event travels through the target's ancestors; a tick reaches its target only. */
    public final boolean bubbles;
    public @Nullable UIElement target;
    public int button;
    public int keyCode;
    /** The typed character of a "charTyped" event. */
    public char codePoint;
    /** GLFW modifier bits held with a key or button. */
    public int modifiers;
    public long timeStamp;
    public float x;
    public float y;
    public float deltaX;
    public float deltaY;
    public float dragStartX;
    public float dragStartY;
    public DragHandler dragHandler = new DragHandler();
    public @Nullable HoverTooltips hoverTooltips;
    /** Whether a handler took the event. */
    public boolean hasHandler;
    /** What a drag-and-drop or viewer event carries, or what a handler answers with. */
    public @Nullable Object customData;
    private boolean propagationStopped;
    private boolean immediatePropagationStopped;

    public UIEvent(String type) {
        this(type, true);
    }

    public UIEvent(String type, boolean bubbles) {
        this.type = type;
        this.bubbles = bubbles;
    }

    public boolean isShiftDown() {
        return (modifiers & GLFW.GLFW_MOD_SHIFT) != 0;
    }

    /** The current element's other listeners still run; no further element gets the event. */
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
