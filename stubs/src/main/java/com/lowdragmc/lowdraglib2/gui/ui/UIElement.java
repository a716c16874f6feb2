// Stand-in for LDLib2's UIElement: a node of a UI tree with LSS classes, an inline style, a layout and an active flag.
// Nothing is drawn or laid out.
package com.lowdragmc.lowdraglib2.gui.ui;

import com.lowdragmc.lowdraglib2.gui.ui.style.LayoutStyle;
import com.lowdragmc.lowdraglib2.gui.ui.style.Style;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Consumer;

public class UIElement {
    private final Set<String> classes = new LinkedHashSet<>();
    private final Style style = new Style();
    private final LayoutStyle layoutStyle = new LayoutStyle();
    private boolean active = true;

    public UIElement addClass(String name) {
        classes.add(name);
        return this;
    }

    public UIElement addClasses(String... names) {
        Collections.addAll(classes, names);
        return this;
    }

    public Style getStyle() {
        return style;
    }

    public UIElement layout(Consumer<LayoutStyle> layout) {
        layout.accept(layoutStyle);
        return this;
    }

    public boolean isActive() {
        return active;
    }

    public UIElement setActive(boolean active) {
        this.active = active;
        return this;
    }
}
