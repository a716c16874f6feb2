package com.cyledex.data_energistics.client.render.entity;

import com.cyledex.data_energistics.client.render.orbital.model.OrbitalConstructModel;
import com.cyledex.data_energistics.client.render.orbital.model.OrbitalModelRenderer;
import com.cyledex.data_energistics.common.entity.explosive.DataNukePrimedEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

/** A primed data nuke drawn as the orbital construct's payload, a block-sized box turning as it burns down. */
public final class DataNukeRenderer extends EntityRenderer<DataNukePrimedEntity> {
    public DataNukeRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(DataNukePrimedEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight) {
        var renderer = new OrbitalModelRenderer(bufferSource.getBuffer(RenderType.lightning()));
        OrbitalConstructModel.payload(poseStack, renderer, 0.0D, 0.49D, 0.0D, 0.98F, (entity.tickCount + partialTick) * 0.1F);
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(DataNukePrimedEntity entity) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
