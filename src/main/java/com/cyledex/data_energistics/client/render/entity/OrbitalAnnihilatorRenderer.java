package com.cyledex.data_energistics.client.render.entity;

import com.cyledex.data_energistics.client.render.orbital.model.OrbitalConstructModel;
import com.cyledex.data_energistics.client.render.orbital.model.OrbitalModelRenderer;
import com.cyledex.data_energistics.common.entity.projectile.OrbitalAnnihilatorProjectileEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

/** The orbital annihilator's projectile drawn as a small payload box, spinning fast in flight. */
public final class OrbitalAnnihilatorRenderer extends EntityRenderer<OrbitalAnnihilatorProjectileEntity> {
    public OrbitalAnnihilatorRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(OrbitalAnnihilatorProjectileEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight) {
        var renderer = new OrbitalModelRenderer(bufferSource.getBuffer(RenderType.lightning()));
        OrbitalConstructModel.payload(poseStack, renderer, 0.0D, 0.25D, 0.0D, 0.5F, (entity.tickCount + partialTick) * 0.5F);
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(OrbitalAnnihilatorProjectileEntity entity) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
