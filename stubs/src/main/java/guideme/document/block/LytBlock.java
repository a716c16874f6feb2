// Stand-in for GuideME's LytBlock: a block of a guide page, laid out into its bounds and drawn.
package guideme.document.block;

import guideme.document.LytRect;
import guideme.layout.LayoutContext;
import guideme.render.RenderContext;

import net.minecraft.client.renderer.MultiBufferSource;

public abstract class LytBlock {
    protected LytRect bounds = LytRect.empty();

    public final LytRect layout(LayoutContext context, int x, int y, int availableWidth) {
        bounds = computeLayout(context, x, y, availableWidth);
        return bounds;
    }

    public LytRect getBounds() {
        return bounds;
    }

    protected abstract LytRect computeLayout(LayoutContext context, int x, int y, int availableWidth);

    protected abstract void onLayoutMoved(int deltaX, int deltaY);

    public abstract void renderBatch(RenderContext context, MultiBufferSource buffers);

    public abstract void render(RenderContext context);
}
