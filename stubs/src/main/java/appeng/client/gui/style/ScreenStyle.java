// Stand-in for AE2's ScreenStyle: the look of an AE2-styled screen (read from its style JSON in AE2); the stand-in
// holds only the slot positions by slot role, as nothing is drawn.
package appeng.client.gui.style;

import java.util.HashMap;
import java.util.Map;

public class ScreenStyle {
    private final Map<String, SlotPosition> slots = new HashMap<>();

    public Map<String, SlotPosition> getSlots() {
        return slots;
    }
}
