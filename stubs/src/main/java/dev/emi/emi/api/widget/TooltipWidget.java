// Stand-in for EMI's TooltipWidget: an area of a recipe's display that shows text lines on hover.
package dev.emi.emi.api.widget;

import java.util.List;

import net.minecraft.network.chat.Component;

public class TooltipWidget extends Widget {
    private final List<Component> text;
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public TooltipWidget(List<Component> text, int x, int y, int width, int height) {
        this.text = List.copyOf(text);
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** The text when the mouse is over the area. */
    public List<Component> getTooltip(int mouseX, int mouseY) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height ? text : List.of();
    }
}
