/*
 * Lays out the research graph view inside a rounded frame. A square target item slot is pinned to
 * the top-left corner, and an empty-state label runs along the bottom. All positions are
 * recomputed in onLayoutChanged from the element's current size, so placement depends on that
 * callback running after each resize.
 */
package com.cyledex.data_energistics.common.gui.research;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ItemSlot;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;

final class ResearchGraphFrame extends UIElement {
    private static final int FRAME_INSET = 2;
    private static final int CANVAS_INSET = 4;
    private static final int TARGET_SIZE = 26;
    private final ResearchGraphView graph;
    private final ItemSlot target;
    private final Label empty;
    private final UIElement innerFrame = new UIElement();
    private final UIElement targetFrame = new UIElement();

    ResearchGraphFrame(ResearchGraphView graph, ItemSlot target, Label empty) {
        this.graph = graph;
        this.target = target;
        this.empty = empty;
        setId("research_station_graph_frame");
        style(style -> style.backgroundTexture(ResearchUiParts.roundedFrame(
                -5394236, -855310)));
        innerFrame.style(style -> style.backgroundTexture(ResearchUiParts
                .rounded(0).setRadius(4F).setStroke(1F)
                .setBorderColor(-855310)).zIndex(1));
        // The decorative frames don't take hit tests, which leaves pointer input to the elements
        // beneath them.
        innerFrame.setAllowHitTest(false);
        targetFrame.style(style -> style.backgroundTexture(ResearchUiParts
                .roundedFrame(-5394236,
                        -855310)).zIndex(1));
        targetFrame.setAllowHitTest(false);
        target.style(style -> style.backgroundTexture(ResearchUiParts
                .rounded(0).setRadius(4F).setStroke(1F)
                .setBorderColor(-855310)).zIndex(2));
        empty.style(style -> style.zIndex(1));
        // The child order and the zIndex values together put the graph at the bottom, the frames
        // and label above it, and the slot on top.
        addChildren(graph, empty, innerFrame, targetFrame,
                target);
    }

    @Override protected void onLayoutChanged() {
        super.onLayoutChanged();
        var width = getSizeWidth();
        var height = getSizeHeight();
        var shortSide = Math.min(width, height);
        // Each inset is capped at a quarter of the shorter side, so a frame 6 pixels high uses 1.5
        // instead of 2 and 4.
        var frameInset = Math.min(FRAME_INSET, shortSide / 4F);
        var canvasInset = Math.min(CANVAS_INSET, shortSide / 4F);
        ResearchUiParts.at(graph, canvasInset, canvasInset,
                width - canvasInset * 2F, height - canvasInset * 2F);
        ResearchUiParts.at(innerFrame, frameInset, frameInset,
                width - frameInset * 2F, height - frameInset * 2F);
        // The target box is 26 pixels unless the frame is smaller; its slot sits inside it by the
        // frame inset.
        var targetOuter = Math.min(TARGET_SIZE, shortSide);
        var targetInner = targetOuter - frameInset * 2F;
        ResearchUiParts.at(targetFrame, 0F, 0F, targetOuter, targetOuter);
        ResearchUiParts.at(target, frameInset,
                frameInset, targetInner, targetInner);
        // Padding scales with the slot, so a 22-pixel inner slot (26 minus 2×2) gets 3 pixels on
        // each side.
        target.layout(layout -> layout.paddingAll(targetInner * 3F / 22F));
        // The label fills up to the last 30 pixels above the canvas inset and is indented 3 more
        // pixels on each side. Its top and width are clamped so that very small frames give no
        // negative geometry.
        ResearchUiParts.at(empty, canvasInset + 3F,
                Math.max(canvasInset,
                        height - canvasInset - 30F),
                Math.max(0F,
                        width - (canvasInset + 3F) * 2F),
                Math.min(30F, height
                        - canvasInset * 2F));
    }
}
