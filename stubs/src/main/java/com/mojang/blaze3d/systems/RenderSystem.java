// Stand-in for blaze3d's RenderSystem: render state switches (GL state calls); there is no GPU, so they do nothing, but
// the current shader, its texture units, the matrices and the shader game time are kept as the game keeps them.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.vertex.VertexSorting;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

public final class RenderSystem {
    private static final int[] SHADER_TEXTURES = new int[12];
    private static final Matrix4f MODEL_VIEW = new Matrix4f();
    private static final Matrix4f PROJECTION = new Matrix4f();
    private static final Matrix4f TEXTURE = new Matrix4f();
    private static @Nullable ShaderInstance shader;
    private static float shaderGameTime;

    private RenderSystem() {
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

    /** The stand-in has no render thread of its own: every thread counts as it. */
    public static boolean isOnRenderThread() {
        return true;
    }

    public static VertexSorting getVertexSorting() {
        return VertexSorting.DISTANCE_TO_ORIGIN;
    }

    public static void assertOnRenderThread() {
    }

    /** The texture ids bound to the shader's units, 0 when none. */
    public static int getShaderTexture(int unit) {
        return SHADER_TEXTURES[unit];
    }

    public static void setShaderTexture(int unit, int texture) {
        SHADER_TEXTURES[unit] = texture;
    }

    public static @Nullable ShaderInstance getShader() {
        return shader;
    }

    public static void setShader(@Nullable ShaderInstance instance) {
        shader = instance;
    }

    public static Matrix4f getModelViewMatrix() {
        return MODEL_VIEW;
    }

    public static Matrix4f getProjectionMatrix() {
        return PROJECTION;
    }

    public static Matrix4f getTextureMatrix() {
        return TEXTURE;
    }

    public static void setTextureMatrix(Matrix4f matrix) {
        TEXTURE.set(matrix);
    }

    /** The game time the shaders animate by, in days (0 to 1). */
    public static float getShaderGameTime() {
        return shaderGameTime;
    }

    public static void setShaderGameTime(long gameTime, float partialTick) {
        shaderGameTime = ((gameTime % 24000L) + partialTick) / 24000.0F;
    }
}
