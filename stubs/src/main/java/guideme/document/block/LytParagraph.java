// Stand-in for GuideME's LytParagraph: a paragraph of text; the stand-in measures no font.
package guideme.document.block;

import guideme.document.LytRect;
import guideme.layout.LayoutContext;
import guideme.render.RenderContext;

import net.minecraft.client.renderer.MultiBufferSource;

public class LytParagraph extends LytBlock {
    private final String text;

    private LytParagraph(String text) {
        this.text = text;
    }

    public static LytParagraph of(String text) {
        return new LytParagraph(text);
    }

    public String getText() {
        return text;
    }

    @Override
    protected LytRect computeLayout(LayoutContext context, int x, int y, int availableWidth) {
        return new LytRect(x, y, 0, 0);
    }

    @Override
    protected void onLayoutMoved(int deltaX, int deltaY) {
    }

    @Override
    public void renderBatch(RenderContext context, MultiBufferSource buffers) {
    }

    /**
     * This stub draws nothing, unlike GuideME's paragraph, which draws its text.
     */
    @Override
    public void render(RenderContext context) {
    }
}
