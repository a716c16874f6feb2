// Stand-in for GuideME's RenderContext: the GUI graphics a guide page is drawn with, and its visible viewport.
package guideme.render;

import guideme.document.LytRect;

import net.minecraft.client.gui.GuiGraphics;

public record RenderContext(GuiGraphics guiGraphics, LytRect viewport) {
    public boolean intersectsViewport(LytRect bounds) {
        return viewport.intersects(bounds);
    }
}
