package com.cyledex.data_energistics.client.weapon.platform;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.research.item.ItemResearchUpgrades;
import com.cyledex.data_energistics.common.weapon.platform.flight.FloatingGunFlight;
import com.cyledex.data_energistics.common.weapon.platform.model.GunForm;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import it.unimi.dsi.fastutil.objects.ObjectImmutableList;

import java.util.EnumMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Draws each floating gun entity as a bobbing item model turned to its yaw. The constructor builds
 * one item stack per GunForm up front, giving every form except NORMAL a research upgrades
 * component holding that form's research id. render then picks the stack for the entity's current
 * form, so the item model can show the right look for each form.
 */
public final class FloatingGunRenderer extends EntityRenderer<FloatingGunFlight> {
    private static final ResourceLocation TEXTURE = Data_Energistics.id(
            "textures/item/weapon_platform/floating_gun/panel_mint.png");
    /**
     * Filled for every GunForm in the constructor, so the lookup in render always finds a stack.
     */
    private final EnumMap<GunForm, ItemStack> models = new EnumMap<>(GunForm.class);

    public FloatingGunRenderer(EntityRendererProvider.Context context) {
        super(context);
        for (var form : GunForm.values()) {
            var model = new ItemStack(DEItems.DIGITAL_FLOATING_GUN.get());
            // NORMAL stays a plain stack with no upgrades component.
            if (form != GunForm.NORMAL) model.set(DEDataComponents.RESEARCH_UPGRADES,
                    new ItemResearchUpgrades(ObjectImmutableList.of(form.researchId)));
            models.put(form, model);
        }
    }

    @Override public void render(FloatingGunFlight entity, float yaw, float partialTick,
                                 PoseStack poses, MultiBufferSource buffers, int light) {
        poses.pushPose();
        // Centres the model at half the bounding box height and bobs it by 0.025 blocks at 0.08
        // radians per tick, a period of about 78.5 ticks; adding the entity id as a phase offset
        // keeps nearby guns out of step.
        poses.translate(0, entity.getBbHeight() / 2.0
                + Math.sin((entity.tickCount + partialTick) * 0.08 + entity.getId()) * 0.025, 0);
        poses.mulPose(Axis.YP.rotationDegrees(180 - yaw));
        // Always drawn at full brightness, whatever light level is passed in, with the entity id
        // as the model seed.
        Minecraft.getInstance().getItemRenderer().renderStatic(models.get(entity.form()),
                ItemDisplayContext.NONE, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY,
                poses, buffers, entity.level(), entity.getId());
        poses.popPose();
        // Called after popPose so the base renderer works with the pose it was given, not the
        // bobbed and rotated one.
        super.render(entity, yaw, partialTick, poses, buffers, light);
    }

    @Override public ResourceLocation getTextureLocation(FloatingGunFlight entity) { return TEXTURE; }
}
