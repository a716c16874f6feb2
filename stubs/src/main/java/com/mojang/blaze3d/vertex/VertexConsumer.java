// Stand-in for blaze3d's VertexConsumer: where vertices are written element by element; the stand-in's buffers count
// or drop them, nothing is drawn. A vertex without a pose is one under the identity pose, and uv is dropped unless a
// buffer keeps it.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.block.model.BakedQuad;

import org.joml.Matrix4f;

public interface VertexConsumer {
    VertexConsumer addVertex(Matrix4f pose, float x, float y, float z);

    VertexConsumer setColor(int color);

    default VertexConsumer addVertex(float x, float y, float z) {
        return addVertex(new Matrix4f(), x, y, z);
    }

    /** Writes a baked quad's four vertices under the pose; the stand-in's quads carry no positions of their own. */
    default void putBulkData(PoseStack.Pose pose, BakedQuad quad, float red, float green, float blue, float alpha, int packedLight,
            int packedOverlay) {
        for (int vertex = 0; vertex < 4; vertex++) {
            addVertex(pose.pose(), 0, 0, 0).setColor(((int) (alpha * 255) << 24) | ((int) (red * 255) << 16) | ((int) (green * 255) << 8)
                    | (int) (blue * 255));
        }
    }

    default VertexConsumer setUv(float u, float v) {
        return this;
    }

    default VertexConsumer setNormal(PoseStack.Pose pose, float normalX, float normalY, float normalZ) {
        return this;
    }
}
