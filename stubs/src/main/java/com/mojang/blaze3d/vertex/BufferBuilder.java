// Stand-in for blaze3d's BufferBuilder: counts the vertices it is given; build hands out the mesh, or null when no
// vertex was added.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private int vertices;

    public BufferBuilder(ByteBufferBuilder buffer, VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    @Override
    public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        // Counts without checking elements; blaze3d throws when a vertex lacks an element of its
        // format.
        vertices++;
        return this;
    }

    @Override
    public VertexConsumer setColor(int argb) {
        return this;
    }

    public @Nullable MeshData build() {
        return vertices == 0 ? null : new MeshData(new MeshData.DrawState(format, vertices, mode));
    }

    public MeshData buildOrThrow() {
        MeshData mesh = build();
        if (mesh == null) {
            throw new IllegalStateException("BufferBuilder was empty");
        }
        return mesh;
    }
}
