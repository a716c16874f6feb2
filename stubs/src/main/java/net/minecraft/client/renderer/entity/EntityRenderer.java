// Stand-in for Minecraft's EntityRenderer: draws one kind of entity; the base draws nothing of its own (no name tag).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight) {
    }

    /** Drawn when the entity is near enough to the camera and its box in view. */
    public boolean shouldRender(T entity, Frustum camera, double camX, double camY, double camZ) {
        // Tests the bare box; Minecraft skips the test for noCulling entities and widens the box
        // by 0.5 first.
        return entity.shouldRender(camX, camY, camZ) && camera.isVisible(entity.getBoundingBox());
    }

    public abstract ResourceLocation getTextureLocation(T entity);
}
