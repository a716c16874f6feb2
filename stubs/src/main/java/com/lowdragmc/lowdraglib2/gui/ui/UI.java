// Stand-in for LDLib2's UI: a root element, its stylesheets, and how it sizes itself to the screen (by default, the
// root element's own size).
package com.lowdragmc.lowdraglib2.gui.ui;

import com.lowdragmc.lowdraglib2.gui.ui.style.Stylesheet;
import com.lowdragmc.lowdraglib2.math.Size;

import java.util.List;
import java.util.function.Function;

public record UI(UIElement rootElement, List<Stylesheet> stylesheets, Function<Size, Size> sizer) {
    public static UI of(UIElement rootElement, List<Stylesheet> stylesheets) {
        return of(rootElement, stylesheets, screen -> Size.of((int) rootElement.getSizeWidth(), (int) rootElement.getSizeHeight()));
    }

    public static UI of(UIElement rootElement, List<Stylesheet> stylesheets, Function<Size, Size> sizer) {
        return new UI(rootElement, List.copyOf(stylesheets), sizer);
    }
}
