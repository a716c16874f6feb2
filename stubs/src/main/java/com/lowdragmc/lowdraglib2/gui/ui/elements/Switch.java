// Stand-in for LDLib2's Switch: an on/off toggle. A click while active flips it; every change listener added hears
// the new state when it changes with notification.
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import java.util.ArrayList;
import java.util.List;

public class Switch extends UIElement {
    protected final UIElement markIcon = new UIElement();
    protected final UIElement placeholder = new UIElement();
    private final List<BooleanConsumer> listeners = new ArrayList<>();
    private boolean on;

    public Switch() {
        addChildren(markIcon, placeholder);
        addEventListener("mouseClick", event -> {
            if (isActive()) onSwitchClick(event);
        });
    }

    protected void onSwitchClick(UIEvent event) {
        setOn(!on, true);
    }

    public boolean isOn() {
        return on;
    }

    public Switch setOn(boolean on, boolean notify) {
        if (this.on == on) return this;
        this.on = on;
        if (notify) listeners.forEach(listener -> listener.accept(on));
        return this;
    }

    /** Adds a listener; the ones added before stay. */
    public Switch setOnSwitchChanged(BooleanConsumer listener) {
        listeners.add(listener);
        return this;
    }
}
