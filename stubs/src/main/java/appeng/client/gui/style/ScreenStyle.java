// Stand-in for AE2's ScreenStyle: the look of an AE2-styled screen (read from its style JSON in AE2); the stand-in
// holds the slot positions by slot role and the widgets' places by id, as nothing is drawn.
package appeng.client.gui.style;

import java.util.HashMap;
import java.util.Map;

public class ScreenStyle {
    private final Map<String, SlotPosition> slots = new HashMap<>();
    private final Map<String, WidgetStyle> widgets = new HashMap<>();

    public Map<String, SlotPosition> getSlots() {
        return slots;
    }

    public Map<String, WidgetStyle> getWidgets() {
        return widgets;
    }

    public WidgetStyle getWidget(String id) {
        WidgetStyle widget = widgets.get(id);
        if (widget == null) {
            throw new IllegalStateException("Screen is missing widget with id '" + id + "'");
        }
        return widget;
    }
}
