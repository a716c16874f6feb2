// Stand-in for LDLib2's element style: the inline property values of one element, which win over stylesheet rules.
package com.lowdragmc.lowdraglib2.gui.ui.style;

import java.util.HashMap;
import java.util.Map;

import org.jspecify.annotations.Nullable;

public class Style {
    private final Map<StyleProperty<?>, Object> inline = new HashMap<>();

    /** Sets an inline value; null removes it, so the stylesheets decide. */
    public <T> Style setInline(StyleProperty<T> property, @Nullable T value) {
        if (value == null) {
            inline.remove(property);
        } else {
            inline.put(property, value);
        }
        return this;
    }
}
