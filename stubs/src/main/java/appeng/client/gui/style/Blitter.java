// Stand-in for AE2's Blitter: draws part of a texture at a place; nothing is drawn.
package appeng.client.gui.style;

import net.minecraft.client.gui.GuiGraphics;

public final class Blitter {
    public Blitter dest(int x, int y) {
        return this;
    }

    public void blit(GuiGraphics guiGraphics) {
    }
}
