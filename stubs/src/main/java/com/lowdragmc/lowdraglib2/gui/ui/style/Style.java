// Stand-in for LDLib2's element style: the inline property values of one element, which win over stylesheet rules.
// The builder methods set inline values under the property's LSS name.
package com.lowdragmc.lowdraglib2.gui.ui.style;

import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.ui.data.Transform2D;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

    protected <T> void set(String name, Class<T> type, T value) {
        setInline(new StyleProperty<>(name, type), value);
    }

    protected <T> T get(String name, Class<T> type, T fallback) {
        T value = getInline(new StyleProperty<>(name, type));
        return value == null ? fallback : value;
    }

    public Style backgroundTexture(IGuiTexture texture) {
        return setInline(PropertyRegistry.BACKGROUND, texture);
    }

    public Style overlayTexture(IGuiTexture texture) {
        return setInline(PropertyRegistry.OVERLAY, texture);
    }

    public Style zIndex(int zIndex) {
        return setInline(PropertyRegistry.Z_INDEX, zIndex);
    }

    public Style tooltips(Component... tooltips) {
        return setInline(PropertyRegistry.TOOLTIPS, tooltips);
    }

    /** The tooltip lines set inline, none when unset. */
    public TooltipLines tooltips() {
        Component[] lines = getInline(PropertyRegistry.TOOLTIPS);
        return new TooltipLines(lines == null ? List.of() : List.of(lines));
    }

    public Style transform2D(Transform2D transform) {
        set("transform-2d", Transform2D.class, transform);
        return this;
    }

    public Style overflowVisible(boolean visible) {
        set("overflow-visible", Boolean.class, visible);
        return this;
    }

    public Style overflowClip(IGuiTexture clip) {
        set("overflow-clip", IGuiTexture.class, clip);
        return this;
    }

    /** The tooltip lines an element shows on hover. */
    public record TooltipLines(List<Component> lines) {
        public List<Component> asList() {
            return lines;
        }
    }
}
