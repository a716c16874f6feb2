// Stand-in for LDLib2's UIEvent: an event of a type ("mouseDown", "keyDown", "tick", "hoverTooltips", ...) with the
// mouse button or key it carries and the tooltips a hover listener fills in.
package com.lowdragmc.lowdraglib2.gui.ui.event;

import org.jspecify.annotations.Nullable;

public class UIEvent {
    public final String type;
    /** Whether the event travels through the target's ancestors; a tick reaches its target only. */
    public final boolean bubbles;
    public int button;
    public int keyCode;
    public @Nullable HoverTooltips hoverTooltips;
    private boolean propagationStopped;

    public UIEvent(String type) {
        this(type, true);
    }

    public UIEvent(String type, boolean bubbles) {
        this.type = type;
        this.bubbles = bubbles;
    }

    public void stopPropagation() {
        propagationStopped = true;
    }

    public boolean isPropagationStopped() {
        return propagationStopped;
    }
}
