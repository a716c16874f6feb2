// Stand-in for AE2's ITooltip: a widget that tells AE2's screen its tooltip lines and the area that shows them.
package appeng.client.gui.widgets;

import java.util.List;

import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;

public interface ITooltip {
    default List<Component> getTooltipMessage() {
        return List.of();
    }

    Rect2i getTooltipArea();

    boolean isTooltipAreaVisible();
}
