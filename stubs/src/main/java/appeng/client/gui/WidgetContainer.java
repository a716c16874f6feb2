// Stand-in for AE2's WidgetContainer: a screen's widgets by id (an id is taken once); nothing is placed or drawn.
package appeng.client.gui;

import appeng.client.gui.style.ScreenStyle;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.components.AbstractWidget;

public class WidgetContainer {
    private final ScreenStyle style;
    private final Map<String, Object> widgets = new LinkedHashMap<>();

    public WidgetContainer(ScreenStyle style) {
        this.style = style;
    }

    public void add(String id, AbstractWidget widget) {
        put(id, widget);
    }

    public void add(String id, ICompositeWidget widget) {
        put(id, widget);
    }

    private void put(String id, Object widget) {
        if (widgets.putIfAbsent(id, widget) != null) {
            throw new IllegalStateException("Duplicate widget id: " + id);
        }
    }

    /** Stand-in: the widget added under an id, or null. */
    public Object get(String id) {
        return widgets.get(id);
    }
}
