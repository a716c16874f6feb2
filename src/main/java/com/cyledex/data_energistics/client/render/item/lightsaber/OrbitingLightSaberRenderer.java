/*
 * Draws an orbiting light saber entity as full-bright lightsaber items spread evenly over one or
 * more rings. Ring 0 turns with the entity's interpolated orbit angle and the other rings turn the
 * opposite way, each sword placed by OrbitingLightSaberPose inside its own pushed pose. One shared
 * item stack is retinted on every frame to the dye whose colour equals the entity's blade colour.
 */
package com.cyledex.data_energistics.client.render.item.lightsaber;

import appeng.api.ids.AEComponents;

import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.entity.projectile.OrbitingLightSaberEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class OrbitingLightSaberRenderer
        extends EntityRenderer<OrbitingLightSaberEntity> {
    private final ItemRenderer itemRenderer;
    /**
     * This one stack is reused for every sword of every entity this renderer draws, so its
     * components are rewritten on each render call.
     */
    private final ItemStack sword = DEItems.DATA_LIGHT_SABER.toStack();

    public OrbitingLightSaberRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.getItemRenderer();
        // Stored energy is set once here; each render changes only the colour component.
        this.sword.set(AEComponents.STORED_ENERGY, 1.0);
    }

    @Override
    public void render(
            OrbitingLightSaberEntity entity,
            float yaw,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight) {
        var ringCount = entity.getRingCount();
        // Integer division: 7 swords over 2 rings gives 3 per ring, so 6 swords are drawn.
        var swordsPerRing = entity.getSwordCount() / ringCount;
        var baseAngle = entity.getOrbitAngle(partialTick);
        // The colour is removed first so that a blade colour matching no dye leaves the stack
        // untinted instead of keeping the colour from the previous entity drawn.
        sword.remove(DEDataComponents.LIGHT_SABER_COLOR.get());
        for (var color : DyeColor.values()) {
            // The packed RGB values must match exactly, and the first matching dye wins.
            if (color.getTextureDiffuseColor() == entity.getBladeColor()) {
                sword.set(DEDataComponents.LIGHT_SABER_COLOR.get(), color.getName());
                break;
            }
        }

        for (var ring = 0; ring < ringCount; ring++) {
            // Negating the angle makes every ring after the first orbit in the opposite direction.
            var ringAngle = ring == 0 ? baseAngle : -baseAngle;
            for (var index = 0; index < swordsPerRing; index++) {
                // With 4 swords per ring and a ring angle of 10, the swords sit at 10, 100, 190
                // and 280 degrees.
                var angle = ringAngle + 360.0F * index / swordsPerRing;
                // Each sword's transform is pushed and popped so it does not build on the previous
                // sword's transform.
                poseStack.pushPose();
                poseStack.mulPose(OrbitingLightSaberPose.itemTransform(angle, ring));
                // The last argument gives each sword its own seed: the entity id plus the sword's
                // running index across rings.
                itemRenderer.renderStatic(
                        sword,
                        ItemDisplayContext.NONE,
                        LightTexture.FULL_BRIGHT,
                        OverlayTexture.NO_OVERLAY,
                        poseStack,
                        bufferSource,
                        entity.level(),
                        entity.getId() + ring * swordsPerRing + index);
                poseStack.popPose();
            }
        }

        super.render(entity, yaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public boolean shouldRender(OrbitingLightSaberEntity entity, Frustum camera, double camX, double camY, double camZ) {
        // The bounding box is inflated by 4 so swords drawn outside the entity's own box are not
        // culled while they are on screen.
        return entity.shouldRender(camX, camY, camZ)
                && camera.isVisible(entity.getBoundingBox().inflate(4.0D));
    }

    @Override
    public ResourceLocation getTextureLocation(OrbitingLightSaberEntity entity) {
        // Item models draw their sprites from the block atlas.
        return InventoryMenu.BLOCK_ATLAS;
    }
}
