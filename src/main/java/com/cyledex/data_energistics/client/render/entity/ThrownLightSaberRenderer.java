/*
 * Draws a thrown light saber by passing its weapon stack to the bolt renderer's renderAlongFlight,
 * so it is full-bright and faces along its velocity. The base render still runs afterwards.
 */
package com.cyledex.data_energistics.client.render.entity;

import com.cyledex.data_energistics.common.entity.projectile.ThrownLightSaberEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;

/**
 * Draws a thrown light saber as the weapon stack its spawn data carries, as a bolt is drawn: full-bright, pointing
 * along its flight.
 */
public final class ThrownLightSaberRenderer extends EntityRenderer<ThrownLightSaberEntity> {
    public ThrownLightSaberRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(ThrownLightSaberEntity entity, float yaw, float partialTick, PoseStack poses,
                       MultiBufferSource buffers, int light) {
        // The bolt's helper is reused, so any change to how bolts are placed, oriented or lit also
        // changes the saber.
        MatterConvergingBoltRenderer.renderAlongFlight(entity, entity.weapon(), poses, buffers);
        super.render(entity, yaw, partialTick, poses, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(ThrownLightSaberEntity entity) {
        return InventoryMenu.BLOCK_ATLAS;
    }
}
