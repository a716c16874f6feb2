// Stand-in for LDLib2's element style: the inline property values of one element, which win over stylesheet rules,
// and the element's tooltip lines.
package com.lowdragmc.lowdraglib2.gui.ui.style;

import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public class Style {
    private final Map<StyleProperty<?>, Object> inline = new HashMap<>();
    private TooltipLines tooltips = new TooltipLines(List.of());

    /** Sets an inline value; null removes it, so the stylesheets decide. */
    public <T> Style setInline(StyleProperty<T> property, @Nullable T value) {
        if (value == null) {
            inline.remove(property);
        } else {
            inline.put(property, value);
        }
        return this;
    }

    public Style backgroundTexture(IGuiTexture texture) {
        return setInline(PropertyRegistry.BACKGROUND, texture);
    }

    public Style overlayTexture(IGuiTexture texture) {
        return setInline(PropertyRegistry.OVERLAY, texture);
    }

    public Style tooltips(Component... lines) {
        this.tooltips = new TooltipLines(List.of(lines));
        return this;
    }

    public TooltipLines tooltips() {
        return tooltips;
    }

    /** The tooltip lines an element shows on hover. */
    public record TooltipLines(List<Component> lines) {
        public List<Component> asList() {
            return lines;
        }
    }
}
