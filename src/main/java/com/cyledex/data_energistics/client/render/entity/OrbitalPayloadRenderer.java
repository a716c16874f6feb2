/*
 * Base renderer for entities drawn as the orbital construct's payload box. Each frame it wraps a
 * lightning-type buffer in an OrbitalModelRenderer and passes it to OrbitalConstructModel.payload
 * with the subclass's size and turn rate. Subclasses only pick those two numbers.
 */
package com.cyledex.data_energistics.client.render.entity;

import com.cyledex.data_energistics.client.render.orbital.model.OrbitalConstructModel;
import com.cyledex.data_energistics.client.render.orbital.model.OrbitalModelRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** An entity drawn as the orbital construct's payload box, standing on its feet and turning by its age. */
abstract class OrbitalPayloadRenderer<T extends Entity> extends EntityRenderer<T> {
    private final float size;
    /**
     * Multiplied by tickCount plus partialTick, so the spin stays smooth between ticks. At 0.1 and
     * age 20.5 the angle passed is 2.05.
     */
    private final float turnPerTick;

    OrbitalPayloadRenderer(EntityRendererProvider.Context context, float size, float turnPerTick) {
        super(context);
        this.size = size;
        this.turnPerTick = turnPerTick;
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        var renderer = new OrbitalModelRenderer(bufferSource.getBuffer(RenderType.lightning()));
        // A y of half the size puts the box's bottom at the entity origin. A 0.98 box is centred
        // at 0.49.
        OrbitalConstructModel.payload(poseStack, renderer, 0.0D, size / 2.0D, 0.0D, size, (entity.tickCount + partialTick) * turnPerTick);
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
