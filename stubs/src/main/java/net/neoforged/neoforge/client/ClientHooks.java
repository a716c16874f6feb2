// Stand-in for NeoForge's ClientHooks: the client-side hooks the mod calls, on the game bus.
package net.neoforged.neoforge.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class ClientHooks {
    private ClientHooks() {
    }

    /** Applies the model's display transform for the context to the pose; returns the model to draw. */
    public static BakedModel handleCameraTransforms(PoseStack poseStack, BakedModel model, ItemDisplayContext cameraTransformType,
            boolean applyLeftHandTransform) {
        return model.applyTransform(cameraTransformType, poseStack, applyLeftHandTransform);
    }

    /** True when a listener drew the arm itself (cancelled the event). */
    public static boolean renderSpecificFirstPersonArm(PoseStack poseStack, MultiBufferSource multiBufferSource, int packedLight,
            AbstractClientPlayer player, HumanoidArm arm) {
        // Pose, buffers and light are dropped, unlike NeoForge's RenderArmEvent, which gives them
        // to listeners.
        return NeoForge.EVENT_BUS.post(new RenderArmEvent(player, arm)).isCanceled();
    }
}
