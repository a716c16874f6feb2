/*
 * Draws a matter converging bolt as its ammunition stack, full-bright and rotated along its
 * current velocity. The static helper does the drawing and is shared with the thrown light saber
 * renderer, so changing it changes both.
 */
package com.cyledex.data_energistics.client.render.entity;

import com.cyledex.data_energistics.common.entity.projectile.cannon.MatterConvergingBoltEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Draws a matter converging bolt as the ammunition its spawn data names, at full brightness, pointing along its flight.
 */
public final class MatterConvergingBoltRenderer extends EntityRenderer<MatterConvergingBoltEntity> {
    public MatterConvergingBoltRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(MatterConvergingBoltEntity entity, float yaw, float partialTick, PoseStack poses,
                       MultiBufferSource buffers, int light) {
        renderAlongFlight(entity, entity.ammunition(), poses, buffers);
        super.render(entity, yaw, partialTick, poses, buffers, light);
    }

    /** Draws the stack at the entity's middle, full-bright, pointing along its motion. */
    static void renderAlongFlight(Entity entity, ItemStack stack, PoseStack poses, MultiBufferSource buffers) {
        var velocity = entity.getDeltaMovement();
        poses.pushPose();
        // The entity's origin is at its feet, so half the bounding-box height lifts the stack to
        // the entity's middle.
        poses.translate(0, entity.getBbHeight() / 2.0, 0);
        // Yaw comes from atan2(x, z). Velocity (1, 0, 0) gives π/2, turning the stack a quarter
        // turn about Y. With zero velocity both atan2 calls give 0 and the stack draws unrotated.
        poses.mulPose(Axis.YP.rotation((float) Math.atan2(velocity.x, velocity.z)));
        // Pitch is the negated climb angle. A bolt rising as fast as it travels sideways gets -π/4
        // about X.
        poses.mulPose(Axis.XP.rotation((float) -Math.atan2(velocity.y, velocity.horizontalDistance())));
        // The entity id is passed as the seed, so each bolt's stack renders the same way every
        // frame.
        Minecraft.getInstance().getItemRenderer().renderStatic(stack, ItemDisplayContext.NONE,
                LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, poses, buffers, entity.level(), entity.getId());
        poses.popPose();
    }

    @Override
    public ResourceLocation getTextureLocation(MatterConvergingBoltEntity entity) {
        return InventoryMenu.BLOCK_ATLAS;
    }
}
