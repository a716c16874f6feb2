// Stand-in for Minecraft's CustomHeadLayer: the layer that draws what is worn in the head slot; here only its move
// from the head part to where a head item sits, which leaves the pose as it is (nothing is drawn).
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

public final class CustomHeadLayer {
    private CustomHeadLayer() {
    }

    public static void translateToHead(PoseStack poseStack, boolean villager) {
    }
}
