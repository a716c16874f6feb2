// Stand-in for GuideME's LytBox: a block holding child blocks.
package guideme.document.block;

import guideme.render.RenderContext;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;

public abstract class LytBox extends LytBlock {
    protected final List<LytBlock> children = new ArrayList<>();

    public void append(LytBlock child) {
        children.add(child);
    }

    public List<LytBlock> getChildren() {
        return children;
    }

    @Override
    protected void onLayoutMoved(int deltaX, int deltaY) {
    }

    @Override
    public void renderBatch(RenderContext context, MultiBufferSource buffers) {
        children.forEach(child -> child.renderBatch(context, buffers));
    }

    @Override
    public void render(RenderContext context) {
        children.forEach(child -> child.render(context));
    }
}
