// Stand-in for EMI's DrawableWidget: an area of a recipe's display drawn by a consumer.
package dev.emi.emi.api.widget;

import net.minecraft.client.gui.GuiGraphics;

public class DrawableWidget extends Widget {
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final DrawableWidgetConsumer consumer;

    public DrawableWidget(int x, int y, int width, int height, DrawableWidgetConsumer consumer) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.consumer = consumer;
    }

    /** Draws the area, its origin moved to the widget's corner. */
    public void render(GuiGraphics draw, int mouseX, int mouseY, float delta) {
        draw.pose().pushPose();
        draw.pose().translate(x, y, 0);
        consumer.render(draw, mouseX - x, mouseY - y, delta);
        draw.pose().popPose();
    }

    @FunctionalInterface
    public interface DrawableWidgetConsumer {
        void render(GuiGraphics draw, int mouseX, int mouseY, float delta);
    }
}
