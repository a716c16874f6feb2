package com.cyledex.data_energistics.integration.guide.guideme.client;

import guideme.document.LytRect;
import guideme.document.block.LytBlock;
import guideme.layout.LayoutContext;
import guideme.render.RenderContext;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * The incineration recipe box's icon: a 16 by 16 fire, drawn as the block renderer draws it in the scene.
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
        if (!context.intersectsViewport(bounds)) {
            return;
        }
        GuiGraphics graphics = context.guiGraphics();
        graphics.pose().pushPose();
        try {
            graphics.pose().translate(bounds.x(), bounds.y() + SIZE, 100.0F);
            // Y is negated because GUI y runs down while block models run up; full-bright light, as in the scene.
            graphics.pose().scale(SIZE, -SIZE, SIZE);
            BlockRenderDispatcher renderer = Minecraft.getInstance().getBlockRenderer();
            renderer.renderSingleBlock(Blocks.FIRE.defaultBlockState(), graphics.pose(), graphics.bufferSource(),
                    15_728_880, OverlayTexture.NO_OVERLAY, ModelData.EMPTY, null);
            graphics.flush();
        } finally {
            graphics.pose().popPose();
        }
    }
}
