// Stand-in for LDLib2's element style: the inline property values of one element, which win over stylesheet rules.
package com.lowdragmc.lowdraglib2.gui.ui.style;

import java.util.HashMap;
import java.util.Map;

import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;

import net.minecraft.network.chat.Component;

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

    @SuppressWarnings("unchecked")
    public <T> @Nullable T getInline(StyleProperty<T> property) {
        return (T) inline.get(property);
    }

    public Style backgroundTexture(IGuiTexture texture) {
        return setInline(PropertyRegistry.BACKGROUND, texture);
    }

    public Style zIndex(int zIndex) {
        return setInline(PropertyRegistry.Z_INDEX, zIndex);
    }

    public Style tooltips(Component... tooltips) {
        return setInline(PropertyRegistry.TOOLTIPS, tooltips);
    }
}
