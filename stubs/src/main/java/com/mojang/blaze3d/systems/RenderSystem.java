// Stand-in for blaze3d's RenderSystem: render state switches (GL state calls); there is no GPU, so they do nothing.
// The state a caller reads back (bound textures per unit, the texture, model-view and projection matrices, the shader
// game time) is kept; the thread that first touches it counts as the render thread.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.vertex.VertexSorting;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

public final class RenderSystem {
    private static final Thread RENDER_THREAD = Thread.currentThread();
    private static final int[] SHADER_TEXTURES = new int[12];
    private static final Matrix4f TEXTURE_MATRIX = new Matrix4f();
    private static final Matrix4f MODEL_VIEW_MATRIX = new Matrix4f();
    private static final Matrix4f PROJECTION_MATRIX = new Matrix4f();
    private static @Nullable ShaderInstance shader;
    private static float shaderGameTime;

    private RenderSystem() {
    }

    public static boolean isOnRenderThread() {
        return Thread.currentThread() == RENDER_THREAD;
    }

    public static void assertOnRenderThread() {
        if (!isOnRenderThread()) {
            throw new IllegalStateException("Rendersystem called from wrong thread");
        }
    }

    public static int getShaderTexture(int unit) {
        return SHADER_TEXTURES[unit];
    }

    public static void setShaderTexture(int unit, int texture) {
        SHADER_TEXTURES[unit] = texture;
    }

    public static Matrix4f getTextureMatrix() {
        return TEXTURE_MATRIX;
    }

    public static void setTextureMatrix(Matrix4f matrix) {
        TEXTURE_MATRIX.set(matrix);
    }

    public static Matrix4f getModelViewMatrix() {
        return MODEL_VIEW_MATRIX;
    }

    public static Matrix4f getProjectionMatrix() {
        return PROJECTION_MATRIX;
    }

    /** The shader set up last; null until one is. */
    public static @Nullable ShaderInstance getShader() {
        return shader;
    }

    public static void setShader(@Nullable ShaderInstance instance) {
        shader = instance;
    }

    public static float getShaderGameTime() {
        return shaderGameTime;
    }

    public static void setShaderGameTime(long gameTime, float partialTicks) {
        shaderGameTime = ((gameTime % 24000L) + partialTicks) / 24000.0F;
    }

    public static VertexSorting getVertexSorting() {
        // Always DISTANCE_TO_ORIGIN, where blaze3d returns the sorting last passed to
        // setProjectionMatrix.
        return VertexSorting.DISTANCE_TO_ORIGIN;
    }

    public static void depthMask(boolean write) {
    }

    public static void disableDepthTest() {
    }

    public static void enableDepthTest() {
    }

    public static void enableBlend() {
    }

    public static void defaultBlendFunc() {
    }
}
