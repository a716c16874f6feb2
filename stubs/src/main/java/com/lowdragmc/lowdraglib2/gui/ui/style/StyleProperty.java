// Stand-in for LDLib2's style property: a named, typed property that stylesheets and inline styles set.
package com.lowdragmc.lowdraglib2.gui.ui.style;

public record StyleProperty<T>(String name, Class<T> type) {
}
