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

    /** Orders the quads for translucent drawing; the stand-in keeps no vertex data to reorder. */
    public void sortQuads(ByteBufferBuilder buffer, VertexSorting sorting) {
    }

    @Override
    public void close() {
    }

    public record DrawState(VertexFormat format, int vertexCount, VertexFormat.Mode mode) {
    }
}
