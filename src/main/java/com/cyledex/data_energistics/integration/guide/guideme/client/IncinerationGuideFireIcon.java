/*
 * A guide document block that takes a fixed 16 by 16 square and draws the same fire icon the
 * recipe viewer uses at that square's position.
 */
package com.cyledex.data_energistics.integration.guide.guideme.client;

import com.cyledex.data_energistics.integration.viewer.xei.recipe.incineration.IncinerationRecipeDisplay;

import guideme.document.LytRect;
import guideme.document.block.LytBlock;
import guideme.layout.LayoutContext;
import guideme.render.RenderContext;

import net.minecraft.client.renderer.MultiBufferSource;

/**
 * The incineration recipe box's icon: a 16 by 16 fire, as the recipe viewers show it.
 */
public final class IncinerationGuideFireIcon extends LytBlock {
    private static final int SIZE = 16;

    @Override
    protected LytRect computeLayout(LayoutContext context, int x, int y, int availableWidth) {
        return new LytRect(x, y, SIZE, SIZE);
    }

    @Override
    protected void onLayoutMoved(int deltaX, int deltaY) {
    }

    @Override
    public void renderBatch(RenderContext context, MultiBufferSource buffers) {
    }

    @Override
    public void render(RenderContext context) {
        // Icons outside the visible viewport are skipped, which saves a draw call for each
        // off-screen recipe box.
        if (!context.intersectsViewport(bounds)) {
            return;
        }
        IncinerationRecipeDisplay.renderFireIcon(context.guiGraphics(), bounds.x(), bounds.y());
    }
}
