/*
 * Draws the stored weapon item in the fixed display context, centred a quarter block above the
 * extractor. It spins about the vertical axis by game time plus partial tick, so the turn is
 * smooth between ticks. The pose is pushed and popped around the draw so the translation and
 * rotation do not leak into later rendering.
 */
package com.cyledex.data_energistics.client.render.blockentity;

import com.cyledex.data_energistics.common.blockentity.machine.DataExtractorBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Shows the data extractor's weapon turning slowly above its top face; an extractor without a
 * weapon shows nothing.
 */
public final class DataExtractorRenderer implements BlockEntityRenderer<DataExtractorBlockEntity> {
    /** Degrees the weapon turns per tick. */
    private static final float DEGREES_PER_TICK = 2.0F;
    private final ItemRenderer itemRenderer;

    public DataExtractorRenderer(BlockEntityRendererProvider.Context context) {
        this.itemRenderer = context.getItemRenderer();
    }

    @Override
    public void render(DataExtractorBlockEntity extractor, float partialTick, PoseStack poses, MultiBufferSource buffers,
                       int packedLight, int packedOverlay) {
        ItemStack weapon = extractor.getWeapon();
        if (weapon.isEmpty() || extractor.getLevel() == null) {
            return;
        }
        // Game time mod 180, times 2 degrees, gives a full turn every 180 ticks and keeps the
        // float small; tick 95 with a partial tick of 0.5 gives 191 degrees.
        float angle = (extractor.getLevel().getGameTime() % 180 + partialTick) * DEGREES_PER_TICK;
        poses.pushPose();
        poses.translate(0.5, 1.25, 0.5);
        poses.mulPose(Axis.YP.rotationDegrees(angle));
        // The block position's long value is narrowed to an int and used as the render seed.
        itemRenderer.renderStatic(weapon, ItemDisplayContext.FIXED, packedLight, OverlayTexture.NO_OVERLAY, poses, buffers,
                extractor.getLevel(), (int) extractor.getBlockPos().asLong());
        poses.popPose();
    }
}
