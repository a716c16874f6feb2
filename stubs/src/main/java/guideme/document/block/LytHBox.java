// Stand-in for GuideME's LytHBox: children side by side, a gap apart, aligned across the row.
package guideme.document.block;

import guideme.document.LytRect;
import guideme.layout.LayoutContext;

public class LytHBox extends LytBox {
    private int gap;
    private AlignItems alignItems = AlignItems.START;
    private boolean wrap = true;

    public void setGap(int gap) {
        this.gap = gap;
    }

    public void setAlignItems(AlignItems alignItems) {
        this.alignItems = alignItems;
    }

    public void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    public boolean isWrap() {
        return wrap;
    }

    @Override
    protected LytRect computeLayout(LayoutContext context, int x, int y, int availableWidth) {
        // This stub reads wrap but never acts on it, so children run past availableWidth.
        // GuideME's box starts a new row when wrapping is on.
        int right = x;
        int height = 0;
        for (LytBlock child : children) {
            LytRect laid = child.layout(context, right, y, Math.max(0, x + availableWidth - right));
            right = laid.right() + gap;
            height = Math.max(height, laid.height());
        }
        if (alignItems != AlignItems.START) {
            for (LytBlock child : children) {
                LytRect laid = child.getBounds();
                int shift = (height - laid.height()) / (alignItems == AlignItems.CENTER ? 2 : 1);
                child.layout(context, laid.x(), y + shift, laid.width());
            }
        }
        return new LytRect(x, y, children.isEmpty() ? 0 : right - gap - x, height);
    }
}
