package com.cyledex.data_energistics.client.render.entity;

import com.cyledex.data_energistics.common.entity.projectile.ThrownLightSaberEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;

/**
 * Draws a thrown light saber as the weapon stack its spawn data carries, at full brightness, pointing along its flight.
 */
public final class ThrownLightSaberRenderer extends EntityRenderer<ThrownLightSaberEntity> {
    public ThrownLightSaberRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(ThrownLightSaberEntity entity, float yaw, float partialTick, PoseStack poses,
                       MultiBufferSource buffers, int light) {
        var velocity = entity.getDeltaMovement();
        poses.pushPose();
        poses.translate(0, entity.getBbHeight() / 2.0, 0);
        poses.mulPose(Axis.YP.rotation((float) Math.atan2(velocity.x, velocity.z)));
        poses.mulPose(Axis.XP.rotation((float) -Math.atan2(velocity.y, velocity.horizontalDistance())));
        Minecraft.getInstance().getItemRenderer().renderStatic(entity.weapon(), ItemDisplayContext.NONE,
                LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, poses, buffers, entity.level(), entity.getId());
        poses.popPose();
        super.render(entity, yaw, partialTick, poses, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(ThrownLightSaberEntity entity) {
        return InventoryMenu.BLOCK_ATLAS;
    }
}
