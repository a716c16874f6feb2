/*
 * Replaces first-person main-hand rendering while the player holds the data light saber and is not
 * scoping. One transform is built from a fixed camera-relative offset, the model's first-person
 * transform and, during an attack, the playback motion pivoted on the grip; the item and the
 * player's arm are both drawn from it so they move together.
 */
package com.cyledex.data_energistics.client.render.item.blade;

import com.cyledex.data_energistics.client.render.item.blade.animation.BladeAttackPlayback;
import com.cyledex.data_energistics.common.data.DEItems;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.client.event.RenderHandEvent;

import org.joml.Matrix4f;

public final class BladeAttackPresentation {
    private BladeAttackPresentation() {
    }

    public static void renderHand(RenderHandEvent event) {
        LocalPlayer player = Minecraft.getInstance().player;
        // Any other hand or item, or a scoping player, falls through to normal rendering, since
        // the event is only cancelled after this check.
        if (player == null || event.getHand() != InteractionHand.MAIN_HAND
                || !player.getMainHandItem().is(DEItems.DATA_LIGHT_SABER.get()) || player.isScoping()) {
            return;
        }
        // When this is null the motion step below is skipped and the item stays at its rest
        // transform.
        Matrix4f motion = BladeAttackPlayback.motion(player, event.getPartialTick());
        event.setCanceled(true);
        boolean left = player.getMainArm() == HumanoidArm.LEFT;
        PoseStack poses = event.getPoseStack();
        ItemRenderer renderer = Minecraft.getInstance().getItemRenderer();
        ItemStack stack = player.getMainHandItem();
        BakedModel model = renderer.getModel(stack, player.level(), player, player.getId());

        // Camera-relative first-person hand position, followed by the model's first-person transform.
        PoseStack hand = new PoseStack();
        // A fresh pose stack captures only the model's first-person transform, which is appended
        // after the offset; the X offset is mirrored for a left main arm.
        model = ClientHooks.handleCameraTransforms(hand, model, left ? ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                : ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, left);
        Matrix4f transform = new Matrix4f()
                .translation((left ? -1 : 1) * 0.56F, -0.52F, -0.72F)
                .mul(hand.last().pose());

        if (motion != null) {
            // For a left arm the motion is conjugated by an X mirror, so the swing is reflected to
            // match.
            Matrix4f adjusted = left ? new Matrix4f().scaling(-1, 1, 1).mul(motion).scale(-1, 1, 1) : motion;
            // Moving to the grip, applying the motion and moving back makes the grip the pivot, so
            // the hilt stays in the hand.
            transform.translate(BladeGripPose.LIGHT_SABER_GRIP_X, BladeGripPose.LIGHT_SABER_GRIP_Y,
                            BladeGripPose.LIGHT_SABER_GRIP_Z)
                    .mul(adjusted)
                    .translate(-BladeGripPose.LIGHT_SABER_GRIP_X, -BladeGripPose.LIGHT_SABER_GRIP_Y,
                            -BladeGripPose.LIGHT_SABER_GRIP_Z);
        }
        poses.pushPose();
        poses.mulPose(transform);
        // NONE is passed because the first-person transform is already in transform and would
        // otherwise be applied twice.
        renderer.render(stack, ItemDisplayContext.NONE, left, poses, event.getMultiBufferSource(), event.getPackedLight(),
                OverlayTexture.NO_OVERLAY, model);
        poses.popPose();
        // The arm receives a copy of transform moved to the grip point, which places the palm on
        // the hilt.
        BladeFirstPersonHand.render(player, poses, event.getMultiBufferSource(), event.getPackedLight(),
                new Matrix4f(transform).translate(BladeGripPose.LIGHT_SABER_GRIP_X, BladeGripPose.LIGHT_SABER_GRIP_Y,
                        BladeGripPose.LIGHT_SABER_GRIP_Z), player.getMainArm());
    }
}
