// Stand-in for AE2's WidgetContainer: a screen's widgets and composite widgets by id (an id is taken once); the widgets
// are placed where the screen's style puts them and added to the screen; nothing is drawn. The mod's access transformer
// opens the widget map.
package appeng.client.gui;

import appeng.client.Point;
import appeng.client.gui.style.ScreenStyle;
import appeng.client.gui.style.WidgetStyle;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.renderer.Rect2i;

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

    /** Places each widget as the style says (a size of 0 keeps the widget's own) and hands it to the screen. */
    public void populateScreen(Consumer<AbstractWidget> addWidget, Rect2i bounds, AEBaseScreen<?> screen) {
        // Only plain widgets are placed and added here, and screen is unused; AE2 also lays out
        // the composite widgets.
        widgets.forEach((id, widget) -> {
            WidgetStyle widgetStyle = style.getWidget(id);
            Point position = widgetStyle.resolve(bounds);
            widget.setX(position.getX());
            widget.setY(position.getY());
            widget.setSize(widgetStyle.getWidth() > 0 ? widgetStyle.getWidth() : widget.getWidth(),
                    widgetStyle.getHeight() > 0 ? widgetStyle.getHeight() : widget.getHeight());
            addWidget.accept(widget);
        });
    }

    /** Stand-in: the widget or composite widget added under an id, or null. */
    public Object get(String id) {
        return widgets.containsKey(id) ? widgets.get(id) : compositeWidgets.get(id);
    }
}
