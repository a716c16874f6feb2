/*
 * Draws floating gun projectiles in one of two ways chosen by their form. Sniper shots become a
 * glowing tube stretched along the entity's beam vector, built directly from lightning-type quads,
 * while every other form renders a baked bolt or orb model turned to face its velocity. The model
 * table is filled once in the static block, and registerModels must run during the
 * additional-model event so each entry exists when render looks it up by shape and ammunition
 * ordinal.
 */
package com.cyledex.data_energistics.client.render.entity;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.client.key.AeKeyRenderers;
import com.cyledex.data_energistics.common.weapon.platform.model.GunAmmunition;
import com.cyledex.data_energistics.common.weapon.platform.model.GunForm;
import com.cyledex.data_energistics.common.weapon.platform.projectile.FloatingGunProjectile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ModelEvent;

import org.joml.Matrix4f;

public final class FloatingGunProjectileRenderer extends EntityRenderer<FloatingGunProjectile> {
    private static final ResourceLocation TEXTURE = Data_Energistics.id("textures/entity/floating_gun_projectile.png");
    /**
     * Indexed first by shape (0 bolt, 1 orb) and then by ammunition ordinal.
     */
    private static final ModelResourceLocation[][] MODELS = new ModelResourceLocation[2][5];

    static {
        for (int shape = 0; shape < 2; shape++) {
            for (GunAmmunition ammo : GunAmmunition.values()) {
                // The path joins the shape prefix with the lower-cased enum name, using
                // Locale.ROOT so the result does not depend on the system locale.
                MODELS[shape][ammo.ordinal()] = ModelResourceLocation.standalone(
                        Data_Energistics.id("weapon_platform/ammunition/" +
                                (shape == 0 ? "bolt_" : "orb_") + ammo.name().toLowerCase(Locale.ROOT)));
            }
        }
    }

    public static void registerModels(ModelEvent.RegisterAdditional event) {
        // Registers every entry as a standalone model so it is loaded for the lookup in render.
        for (ModelResourceLocation[] shape : MODELS) for (ModelResourceLocation model : shape) event.register(model);
    }

    public FloatingGunProjectileRenderer(EntityRendererProvider.Context context) { super(context); }

    @Override
    public void render(FloatingGunProjectile entity, float yaw, float partialTick,
                       PoseStack poses, MultiBufferSource buffers, int light) {
        poses.pushPose();
        // Sniper shots follow the beam vector rather than the per-tick motion, and since that
        // vector is added unnormalized below, the tube is as long as the beam.
        Vec3 direction = entity.form() == GunForm.SNIPER ? entity.beam() : entity.getDeltaMovement();
        if (entity.form() == GunForm.SNIPER) {
            // Ammunition tied to a key takes its color from that key; otherwise the ammunition's
            // own color field is used.
            int color = entity.ammunition().key == null ? entity.ammunition().color
                    : AeKeyRenderers.ammunitionColor(entity.ammunition().key);
            VertexConsumer vertices = buffers.getBuffer(RenderType.lightning());
            Vec3 axis = direction.normalize();
            // Crossing the axis with world up gives a vector near zero when the axis is almost
            // vertical (|y| of 0.95 or more), so the X axis is used instead.
            Vec3 side = axis.cross(Math.abs(axis.y) < 0.95 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0)).normalize();
            Vec3 up = axis.cross(side);
            Matrix4f matrix = poses.last().pose();
            // Outer tube at radius 0.14 with alpha 0x60 (about 38 percent) gives a glow around an
            // opaque core of radius 0.045.
            for (int shell = 0; shell < 2; shell++) {
                double radius = shell == 0 ? 0.14D : 0.045D;
                int shade = shell == 0 ? (0x60000000 | color) : (0xFF000000 | color);
                for (int edge = 0; edge < 8; edge++) {
                    // Eight edges of 45 degrees each; every quad joins two neighbouring ring
                    // points to the same points shifted by the full direction vector.
                    double angle = edge * Math.PI / 4D, nextAngle = (edge + 1) * Math.PI / 4D;
                    Vec3 first = side.scale(Math.cos(angle) * radius).add(up.scale(Math.sin(angle) * radius));
                    Vec3 second = side.scale(Math.cos(nextAngle) * radius).add(up.scale(Math.sin(nextAngle) * radius));
                    vertices.addVertex(matrix, (float) first.x, (float) first.y, (float) first.z).setColor(shade);
                    vertices.addVertex(matrix, (float) second.x, (float) second.y, (float) second.z).setColor(shade);
                    vertices.addVertex(matrix, (float) (second.x + direction.x), (float) (second.y + direction.y),
                            (float) (second.z + direction.z)).setColor(shade);
                    vertices.addVertex(matrix, (float) (first.x + direction.x), (float) (first.y + direction.y),
                            (float) (first.z + direction.z)).setColor(shade);
                }
            }
        }
        else {
            // Yaw then pitch turn the model's +Z onto the velocity; pitch is negated because a
            // positive X rotation tips +Z downward.
            poses.mulPose(Axis.YP.rotation((float) Math.atan2(direction.x, direction.z)));
            poses.mulPose(Axis.XP.rotation((float) -Math.atan2(direction.y, direction.horizontalDistance())));
            // Centers the model, which spans 0 to 1, on the pivot so it rotates about its middle.
            poses.translate(-0.5D, -0.5D, -0.5D);
            int shape = entity.form() == GunForm.PLASMA || entity.form() == GunForm.GRENADE ? 1 : 0;
            Minecraft client = Minecraft.getInstance();
            // Full brightness with an emissive translucent type, so the light argument does not
            // affect these models.
            client.getItemRenderer().renderModelLists(
                    client.getModelManager().getModel(MODELS[shape][entity.ammunition().ordinal()]), ItemStack.EMPTY,
                    LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, poses,
                    buffers.getBuffer(RenderType.entityTranslucentEmissive(InventoryMenu.BLOCK_ATLAS)));
        }
        poses.popPose();
        super.render(entity, yaw, partialTick, poses, buffers, light);
    }

    @Override public ResourceLocation getTextureLocation(FloatingGunProjectile entity) { return TEXTURE; }

}
