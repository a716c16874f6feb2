// Stand-in for blaze3d's VertexConsumer: where vertices are written element by element; the stand-in's buffers count
// or drop them, nothing is drawn. Each pair below (a vertex with or without a pose, a packed or split colour) is
// written in terms of the other, so a consumer overrides one of each pair; uv, lightmap, overlay, normal and NeoForge's
// extra elements are dropped unless a buffer keeps them.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.block.model.BakedQuad;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface VertexConsumer {
    /** Under the pose: the position is transformed, then written without one. */
    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        Vector3f position = pose.transformPosition(x, y, z, new Vector3f());
        return addVertex(position.x, position.y, position.z);
    }

    /** Without a pose: the identity pose. */
    default VertexConsumer addVertex(float x, float y, float z) {
        return addVertex(new Matrix4f(), x, y, z);
    }

    /** Packed ARGB. */
    default VertexConsumer setColor(int color) {
        return setColor(color >> 16 & 255, color >> 8 & 255, color & 255, color >>> 24);
    }

    default VertexConsumer setColor(int red, int green, int blue, int alpha) {
        return setColor(alpha << 24 | red << 16 | green << 8 | blue);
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

    /** The overlay texture coordinates. */
    default VertexConsumer setUv1(int u, int v) {
        return this;
    }

    /** The lightmap coordinates. */
    default VertexConsumer setUv2(int u, int v) {
        return this;
    }

    default VertexConsumer setNormal(float x, float y, float z) {
        return this;
    }

    /** NeoForge: an element the vanilla format does not name. */
    default VertexConsumer misc(VertexFormatElement element, int... data) {
        return this;
    }

    default VertexConsumer setNormal(PoseStack.Pose pose, float normalX, float normalY, float normalZ) {
        return this;
    }
}
