// Stand-in for LDLib2's WindowDragHelper: makes a handle drag a window element; dragging moves the window's layout.
package com.lowdragmc.lowdraglib2.gui.util;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;

import java.util.function.Consumer;
import java.util.function.Predicate;

public final class WindowDragHelper {
    private WindowDragHelper() {
    }

    /** A "dragSourceUpdate" on handle that canDrag accepts moves window by the drag and reports it to onMove. */
    public static void setDragMove(UIElement handle, UIElement window, Predicate<UIEvent> canDrag, Consumer<UIEvent> onMove) {
        handle.addEventListener("dragSourceUpdate", event -> {
            if (!canDrag.test(event)) return;
            window.layout(layout -> layout.left(layout.left() + event.deltaX).top(layout.top() + event.deltaY));
            onMove.accept(event);
        });
    }
}
