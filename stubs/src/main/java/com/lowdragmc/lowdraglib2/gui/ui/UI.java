// Stand-in for LDLib2's UI: a root element with the stylesheets that style it.
package com.lowdragmc.lowdraglib2.gui.ui;

import com.lowdragmc.lowdraglib2.gui.ui.style.Stylesheet;

import java.util.List;

public record UI(UIElement rootElement, List<Stylesheet> stylesheets) {
    public static UI of(UIElement rootElement, List<Stylesheet> stylesheets) {
        return new UI(rootElement, List.copyOf(stylesheets));
    }
}
