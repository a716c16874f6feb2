// Stand-in for blaze3d's MeshData: a built mesh, ready to upload; it keeps the count of its vertices.
package com.mojang.blaze3d.vertex;

public class MeshData implements AutoCloseable {
    private final DrawState drawState;

    public MeshData(DrawState drawState) {
        this.drawState = drawState;
    }

    public DrawState drawState() {
        return drawState;
    }

    @Override
    public void close() {
    }

    /** Orders the quads back to front for translucent drawing; the stand-in keeps no vertex data to order. */
    public void sortQuads(ByteBufferBuilder buffer, VertexSorting sorting) {
    }

    public record DrawState(VertexFormat format, int vertexCount, VertexFormat.Mode mode) {
    }
}
