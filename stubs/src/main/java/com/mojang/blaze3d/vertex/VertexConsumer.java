// Stand-in for blaze3d's VertexConsumer: receives vertices; the stand-in's buffers drop them.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public interface VertexConsumer {
    VertexConsumer addVertex(Matrix4f pose, float x, float y, float z);

    VertexConsumer setColor(int color);
}
