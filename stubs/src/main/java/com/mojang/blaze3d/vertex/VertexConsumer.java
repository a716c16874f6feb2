// Stand-in for blaze3d's VertexConsumer: where vertices are written element by element; the stand-in's buffers count
// or drop them, nothing is drawn. A vertex without a pose is one under the identity pose, and uv is dropped unless a
// buffer keeps it.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public interface VertexConsumer {
    VertexConsumer addVertex(Matrix4f pose, float x, float y, float z);

    VertexConsumer setColor(int color);

    default VertexConsumer addVertex(float x, float y, float z) {
        return addVertex(new Matrix4f(), x, y, z);
    }

    default VertexConsumer setUv(float u, float v) {
        return this;
    }

    default VertexConsumer setNormal(PoseStack.Pose pose, float normalX, float normalY, float normalZ) {
        return this;
    }
}
