// Stand-in for Minecraft's LevelRenderer: its static line-box helper, which draws nothing here, and its tick count.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.AABB;

public final class LevelRenderer {
    private int ticks;

    private LevelRenderer() {
    }

    /** The client ticks this renderer has run (the stand-in runs none). */
    public int getTicks() {
        return ticks;
    }

    public static void renderLineBox(PoseStack poseStack, VertexConsumer consumer, AABB box, float red, float green, float blue, float alpha) {
    }
}
