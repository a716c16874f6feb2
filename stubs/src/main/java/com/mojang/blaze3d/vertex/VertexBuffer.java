// Stand-in for blaze3d's VertexBuffer: a mesh uploaded to the GPU; the stand-in uploads and draws nothing.
package com.mojang.blaze3d.vertex;

public class VertexBuffer implements AutoCloseable {
    public VertexBuffer(Usage usage) {
    }

    public void bind() {
    }

    public static void unbind() {
    }

    public void upload(MeshData mesh) {
    }

    @Override
    public void close() {
    }

    public enum Usage {
        STATIC, DYNAMIC
    }
}
