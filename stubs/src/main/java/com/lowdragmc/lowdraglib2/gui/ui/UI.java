// Stand-in for LDLib2's UI: a root element, its stylesheets, and how it sizes itself to the screen.
package com.lowdragmc.lowdraglib2.gui.ui;

import com.lowdragmc.lowdraglib2.gui.ui.style.Stylesheet;
import com.lowdragmc.lowdraglib2.math.Size;

import java.util.List;
import java.util.function.Function;

public record UI(UIElement root, List<Stylesheet> stylesheets, Function<Size, Size> sizer) {
    public static UI of(UIElement root, List<Stylesheet> stylesheets, Function<Size, Size> sizer) {
        return new UI(root, List.copyOf(stylesheets), sizer);
    }
}
