// Stand-in for LDLib2's UIEventListener: handles one type of UI event.
package com.lowdragmc.lowdraglib2.gui.ui.event;

@FunctionalInterface
public interface UIEventListener {
    void onEvent(UIEvent event);
}
