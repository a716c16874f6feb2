/*
 * Renders the sanctum return portal as one ring-segment box, 0.7 wide, 1.0 tall and 0.0625 deep,
 * centred in its block. It spins about the vertical axis at a rate driven by world game time plus
 * the partial tick.
 */
package com.cyledex.data_energistics.client.render.blockentity;

import com.cyledex.data_energistics.client.render.orbital.model.OrbitalModelPart;
import com.cyledex.data_energistics.client.render.orbital.model.OrbitalModelRenderer;
import com.cyledex.data_energistics.common.blockentity.sanctum.DataSanctumReturnPortalBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

/** The return portal: a thin pane filling its block, turning about the vertical axis. */
public final class DataSanctumReturnPortalRenderer implements BlockEntityRenderer<DataSanctumReturnPortalBlockEntity> {
    public DataSanctumReturnPortalRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(DataSanctumReturnPortalBlockEntity portal, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight, int packedOverlay) {
        var level = portal.getLevel();
        // With no level the clock starts at 0, so the pane still draws. At 0.02 rad per tick, one
        // full turn takes about 314 ticks (2π / 0.02).
        float time = (level == null ? 0L : level.getGameTime()) + partialTick;
        poseStack.pushPose();
        // The box is centred on its given position, so moving to the block centre first keeps the
        // pane inside the block.
        poseStack.translate(0.5D, 0.5D, 0.5D);
        poseStack.mulPose(Axis.YP.rotation(time * 0.02F));
        new OrbitalModelRenderer(bufferSource.getBuffer(RenderType.lightning()))
                .part(poseStack, OrbitalModelPart.RING_SEGMENT, 0.0D, 0.0D, 0.0D, 0.7F, 1.0F, 0.0625F);
        poseStack.popPose();
    }
}
