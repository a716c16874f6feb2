// Stand-in for GuideME's LytGuiSprite: a GUI sprite drawn at a fixed size.
package guideme.document.block;

import guideme.document.LytRect;
import guideme.document.LytSize;
import guideme.layout.LayoutContext;
import guideme.render.GuiSprite;
import guideme.render.RenderContext;

import net.minecraft.client.renderer.MultiBufferSource;

public class LytGuiSprite extends LytBlock {
    private final GuiSprite sprite;
    private final LytSize size;

    public LytGuiSprite(GuiSprite sprite, LytSize size) {
        this.sprite = sprite;
        this.size = size;
    }

    public GuiSprite getSprite() {
        return sprite;
    }

    @Override
    protected LytRect computeLayout(LayoutContext context, int x, int y, int availableWidth) {
        return new LytRect(x, y, size.width(), size.height());
    }

    @Override
    protected void onLayoutMoved(int deltaX, int deltaY) {
    }

    @Override
    public void renderBatch(RenderContext context, MultiBufferSource buffers) {
    }

    /**
     * Draws nothing in this stub, unlike GuideME, which draws the sprite into the block's bounds.
     */
    @Override
    public void render(RenderContext context) {
    }
}
