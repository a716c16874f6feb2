/*
 * Each frame, renders the orbital construct payload in the lightning render type with the
 * arguments 0.5, 1.0, 0.5 and 0.5. Its last argument grows with game time plus partial tick. The
 * bounding box covers this block and the one above it.
 */
package com.cyledex.data_energistics.client.render.blockentity;

import com.cyledex.data_energistics.client.render.orbital.model.OrbitalConstructModel;
import com.cyledex.data_energistics.client.render.orbital.model.OrbitalModelRenderer;
import com.cyledex.data_energistics.common.blockentity.sanctum.DataSanctumBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.phys.AABB;

/** The data sanctum's heart: a small box turning where the core meets the network port. */
public final class DataSanctumRenderer implements BlockEntityRenderer<DataSanctumBlockEntity> {
    public DataSanctumRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(DataSanctumBlockEntity sanctum, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight, int packedOverlay) {
        var level = sanctum.getLevel();
        // Without a level, time starts from 0; the value passed on is 0.05 per tick, so it grows
        // by 1 every 20 ticks.
        float time = (level == null ? 0L : level.getGameTime()) + partialTick;
        OrbitalConstructModel.payload(poseStack, new OrbitalModelRenderer(bufferSource.getBuffer(RenderType.lightning())),
                0.5D, 1.0D, 0.5D, 0.5F, time * 0.05F);
    }

    /** Both blocks of the sanctum. */
    @Override
    public AABB getRenderBoundingBox(DataSanctumBlockEntity sanctum) {
        // expandTowards grows the box only upward, by one block, so culling keeps the model while
        // either block is in view.
        return new AABB(sanctum.getBlockPos()).expandTowards(0.0D, 1.0D, 0.0D);
    }
}
