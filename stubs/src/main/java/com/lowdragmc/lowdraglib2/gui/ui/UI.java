// Stand-in for LDLib2's UI: a root element, its stylesheets, and how it sizes itself to the screen (by default, the
// root element's own size).
package com.lowdragmc.lowdraglib2.gui.ui;

import com.lowdragmc.lowdraglib2.gui.ui.style.Stylesheet;
import com.lowdragmc.lowdraglib2.math.Size;

import java.util.List;
import java.util.function.Function;

/**
 * Holds a root element, a copy of the stylesheet list and a sizer from screen size to UI size. The
 * default sizer here ignores the screen and cuts the root's size to whole numbers, so 120.7 by
 * 80.2 gives 120 by 80.
 */
public final class UI {
    public final UIElement rootElement;
    private final List<Stylesheet> stylesheets;
    private final Function<Size, Size> sizer;

    private UI(UIElement rootElement, List<Stylesheet> stylesheets, Function<Size, Size> sizer) {
        this.rootElement = rootElement;
        this.stylesheets = stylesheets;
        this.sizer = sizer;
    }

    public static UI of(UIElement rootElement, List<Stylesheet> stylesheets) {
        return of(rootElement, stylesheets, screen -> Size.of((int) rootElement.getSizeWidth(), (int) rootElement.getSizeHeight()));
    }

    public static UI of(UIElement rootElement, List<Stylesheet> stylesheets, Function<Size, Size> sizer) {
        return new UI(rootElement, List.copyOf(stylesheets), sizer);
    }

    public UIElement rootElement() {
        return rootElement;
    }

    public List<Stylesheet> stylesheets() {
        return stylesheets;
    }

    public Function<Size, Size> sizer() {
        return sizer;
    }
}
