/*
 * Draws a sanctifier blade projectile through the sanctifier baked model's secondary render,
 * tinted with the entity's blade colour. The blade is oriented by the entity's interpolated yaw
 * and pitch. It slides along its own rotated Y axis during the first 8 ticks of its phase, then
 * holds at full depth.
 */
package com.cyledex.data_energistics.client.render.item.sanctifier;

import com.cyledex.data_energistics.client.render.item.sanctifier.model.SanctifierBakedModel;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.entity.projectile.SanctifierBladeEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

public final class SanctifierBladeRenderer extends EntityRenderer<SanctifierBladeEntity> {
    /**
     * The stack is only passed to the model for rendering and is never changed here.
     */
    private final ItemStack sword = DEItems.DATA_SANCTIFIER.toStack();

    public SanctifierBladeRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(SanctifierBladeEntity entity, float yaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffers, int packedLight) {
        var model = SanctifierBakedModel.current();
        // If no baked model is available, nothing is drawn, including the base renderer's extras.
        if (model == null) {
            return;
        }
        var phaseTime = entity.getPhaseTicks() + partialTick;
        // With a phase time of 4 the ratio is 0.5 and the depth is 1.06. From 8 ticks on, the
        // depth stays at 2.12.
        var dashRatio = Mth.clamp(phaseTime / 8.0F, 0.0F, 1.0F);
        var dashDepth = 2.12F * dashRatio;
        // Yaw uses rotLerp so that interpolation across the wrap-around point takes the short way.
        // Pitch uses a plain lerp.
        var yaw0 = Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot());
        var pitch0 = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());
        // The translation is applied after the 0.72 scale, so the full 2.12 depth moves about 1.53
        // units along the rotated Y axis.
        var transform = new Matrix4f()
                .rotationY((float) Math.toRadians(yaw0))
                .rotateX((float) Math.toRadians(90.0F + pitch0))
                .scale(0.72F)
                .translate(0.0F, -dashDepth, 0.0F);
        model.renderSecondary(sword, poseStack, buffers, packedLight, transform, entity.getBladeColor(), true);
        super.render(entity, yaw, partialTick, poseStack, buffers, packedLight);
    }

    @Override
    public boolean shouldRender(SanctifierBladeEntity entity, Frustum camera, double camX, double camY, double camZ) {
        // The box is inflated by 16 so the blade stays drawn while its model extends past the
        // entity's small hitbox.
        return entity.shouldRender(camX, camY, camZ)
                && camera.isVisible(entity.getBoundingBox().inflate(16.0));
    }

    @Override
    public ResourceLocation getTextureLocation(SanctifierBladeEntity entity) {
        return InventoryMenu.BLOCK_ATLAS;
    }
}
