// Stand-in for AE2's WidgetContainer: a screen's widgets and composite widgets by id (an id is taken once); nothing is
// placed or drawn. The mod's access transformer opens the widget map.
package appeng.client.gui;

import appeng.client.gui.style.ScreenStyle;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.components.AbstractWidget;

public class WidgetContainer {
    private final ScreenStyle style;
    public final Map<String, AbstractWidget> widgets = new LinkedHashMap<>();
    private final Map<String, ICompositeWidget> compositeWidgets = new LinkedHashMap<>();

    public WidgetContainer(ScreenStyle style) {
        this.style = style;
    }

    public void add(String id, AbstractWidget widget) {
        if (compositeWidgets.containsKey(id) || widgets.putIfAbsent(id, widget) != null) {
            throw new IllegalStateException("Duplicate widget id: " + id);
        }
    }

    public void add(String id, ICompositeWidget widget) {
        if (widgets.containsKey(id) || compositeWidgets.putIfAbsent(id, widget) != null) {
            throw new IllegalStateException("Duplicate widget id: " + id);
        }
    }

    /** Stand-in: the widget or composite widget added under an id, or null. */
    public Object get(String id) {
        return widgets.containsKey(id) ? widgets.get(id) : compositeWidgets.get(id);
    }
}
