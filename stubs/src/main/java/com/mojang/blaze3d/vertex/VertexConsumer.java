// Stand-in for blaze3d's VertexConsumer: where vertices are written element by element; the stand-in's buffers count
// or drop them, nothing is drawn. A vertex without a pose is one under the identity pose, and uv is dropped unless a
// buffer keeps it. A consumer writes a vertex either with or without a pose and a colour either packed or by channel:
// the other form of each defaults to the one it writes (a consumer must write at least one form of each).
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.block.model.BakedQuad;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface VertexConsumer {
    /** Writes a vertex at the position under the pose. */
    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        Vector3f position = pose.transformPosition(new Vector3f(x, y, z));
        return addVertex(position.x, position.y, position.z);
    }

    default VertexConsumer addVertex(float x, float y, float z) {
        return addVertex(new Matrix4f(), x, y, z);
    }

    /** Writes a baked quad's four vertices under the pose; the stand-in's quads carry no positions of their own. */
    default void putBulkData(PoseStack.Pose pose, BakedQuad quad, float red, float green, float blue, float alpha, int packedLight,
            int packedOverlay) {
        // Light, overlay, uv and normal are not written, where blaze3d writes each of the quad's
        // own vertices with all of them.
        for (int vertex = 0; vertex < 4; vertex++) {
            addVertex(pose.pose(), 0, 0, 0).setColor(((int) (alpha * 255) << 24) | ((int) (red * 255) << 16) | ((int) (green * 255) << 8)
                    | (int) (blue * 255));
        }
    }

    /** The colour as ARGB. */
    default VertexConsumer setColor(int color) {
        return setColor(color >> 16 & 255, color >> 8 & 255, color & 255, color >>> 24);
    }

    default VertexConsumer setUv(float u, float v) {
        return this;
    }

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        return addVertex(pose.pose(), x, y, z);
    }

    default VertexConsumer setColor(int red, int green, int blue, int alpha) {
        return setColor(alpha << 24 | red << 16 | green << 8 | blue);
    }

    default VertexConsumer setUv1(int u, int v) {
        return this;
    }

    default VertexConsumer setUv2(int u, int v) {
        return this;
    }

    /**
     * Dropped by default, where blaze3d leaves setNormal, setUv1 and setUv2 for each consumer to
     * implement.
     */
    default VertexConsumer setNormal(float x, float y, float z) {
        return this;
    }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f normal = pose.normal().transform(new Vector3f(x, y, z));
        return setNormal(normal.x, normal.y, normal.z);
    }

    /** NeoForge: a value for an element of a mod's own vertex format. */
    default VertexConsumer misc(VertexFormatElement element, int... rawData) {
        return this;
    }
}
