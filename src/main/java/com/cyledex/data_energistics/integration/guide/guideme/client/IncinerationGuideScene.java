/*
 * Embeds the incineration recipe's scene as a fixed-size guide block. The actual drawing and the
 * tooltip text are both delegated to the recipe display shared with the recipe viewer. Rendering
 * is skipped while the block lies outside the viewport.
 */
package com.cyledex.data_energistics.integration.guide.guideme.client;

import com.cyledex.data_energistics.api.recipe.incineration.IncinerationRecipe;
import com.cyledex.data_energistics.integration.viewer.xei.recipe.incineration.IncinerationRecipeDisplay;

import guideme.document.LytRect;
import guideme.document.block.LytBlock;
import guideme.document.interaction.GuideTooltip;
import guideme.document.interaction.InteractiveElement;
import guideme.document.interaction.TextTooltip;
import guideme.layout.LayoutContext;
import guideme.render.RenderContext;

import java.util.Optional;

import net.minecraft.client.renderer.MultiBufferSource;

public final class IncinerationGuideScene extends LytBlock implements InteractiveElement {
    private final IncinerationRecipe recipe;

    public IncinerationGuideScene(IncinerationRecipe recipe) {
        this.recipe = recipe;
    }

    @Override
    protected LytRect computeLayout(LayoutContext context, int x, int y, int availableWidth) {
        // The size is fixed at 32 by 50 whatever width is available, matching the area the shared
        // scene draws into.
        return new LytRect(x, y, 32, 50);
    }

    /**
     * Nothing is cached by position; render reads the current bounds each time, so a move needs no
     * work.
     */
    @Override
    protected void onLayoutMoved(int deltaX, int deltaY) {
    }

    @Override
    public void renderBatch(RenderContext context, MultiBufferSource buffers) {
    }

    @Override
    public void render(RenderContext context) {
        // Skips the draw entirely when the block is scrolled out of view.
        if (context.intersectsViewport(bounds)) {
            IncinerationRecipeDisplay.renderScene(context.guiGraphics(), recipe, bounds.x(), bounds.y());
        }
    }

    @Override
    public Optional<GuideTooltip> getTooltip(float x, float y) {
        // The tooltip ignores the pointer position, so the whole block shows the same recipe text.
        return Optional.of(new TextTooltip(IncinerationRecipeDisplay.sceneTooltip(recipe)));
    }
}
