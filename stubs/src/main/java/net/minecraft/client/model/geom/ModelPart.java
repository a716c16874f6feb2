// Stand-in for Minecraft's ModelPart: one posable part of an entity model (offset and rotation).
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;

public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;

    /** Moves the pose to this part's pivot (pixels, 1/16 block) and turns it by the part's rotation (Z, Y, X). */
    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        poseStack.last().pose().rotateZYX(zRot, yRot, xRot);
    }
}
