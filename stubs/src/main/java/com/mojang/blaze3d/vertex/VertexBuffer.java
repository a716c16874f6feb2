// Stand-in for blaze3d's VertexBuffer: a mesh uploaded to the GPU; the stand-in uploads and draws nothing.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

public class VertexBuffer implements AutoCloseable {
    public VertexBuffer(Usage usage) {
    }

    public void bind() {
    }

    public static void unbind() {
    }

    public void upload(MeshData mesh) {
    }

    /** Draws the uploaded mesh with the shader that is applied; nothing is drawn here. */
    public void draw() {
    }

    /** Draws the uploaded mesh with the shader under the matrices; nothing is drawn here. */
    public void drawWithShader(Matrix4f modelView, Matrix4f projection, @Nullable ShaderInstance shader) {
    }

    @Override
    public void close() {
    }

    public enum Usage {
        STATIC, DYNAMIC
    }
}
