/*
 * Draws the player's bare arm and sleeve at a pose derived from a grip matrix, reusing the parts
 * of the shared player model. Their stored poses are saved, zeroed while drawing so that only the
 * pose stack places them, and restored in a finally block so later player rendering sees the parts
 * unchanged.
 */
package com.cyledex.data_energistics.client.render.item.blade;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.neoforged.neoforge.client.ClientHooks;

import org.joml.Matrix4f;

public final class BladeFirstPersonHand {
    private BladeFirstPersonHand() {
    }

    public static void render(AbstractClientPlayer player, PoseStack poses, MultiBufferSource buffers, int light,
            Matrix4f grip, HumanoidArm side) {
        // Invisible players, or ones whose renderer is not a player renderer, get no arm.
        if (player.isInvisible() || !(Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(player)
                instanceof PlayerRenderer renderer)) {
            return;
        }

        boolean left = side == HumanoidArm.LEFT;
        PlayerModel<AbstractClientPlayer> model = renderer.getModel();
        ModelPart arm = left ? model.leftArm : model.rightArm;
        ModelPart sleeve = left ? model.leftSleeve : model.rightSleeve;
        PartPose armPose = arm.storePose();
        PartPose sleevePose = sleeve.storePose();

        poses.pushPose();
        poses.mulPose(BladeGripPose.firstPersonArm(grip, left, player.getSkin().model() == PlayerSkin.Model.SLIM));
        try {
            // When this hook reports the arm as handled, drawing is skipped, and the finally block
            // still restores the parts and pops the pose.
            if (ClientHooks.renderSpecificFirstPersonArm(poses, buffers, light, player, side)) {
                return;
            }
            arm.loadPose(PartPose.ZERO);
            sleeve.loadPose(PartPose.ZERO);
            ResourceLocation texture = player.getSkin().texture();
            // The arm uses a solid type and the sleeve overlay a translucent one, with the sleeve
            // drawn only when the player shows that part.
            arm.render(poses, buffers.getBuffer(RenderType.entitySolid(texture)), light,
                    OverlayTexture.NO_OVERLAY);
            if (player.isModelPartShown(left ? PlayerModelPart.LEFT_SLEEVE : PlayerModelPart.RIGHT_SLEEVE)) {
                sleeve.render(poses, buffers.getBuffer(RenderType.entityTranslucent(texture)), light,
                        OverlayTexture.NO_OVERLAY);
            }
        } finally {
            arm.loadPose(armPose);
            sleeve.loadPose(sleevePose);
            poses.popPose();
        }
    }
}
