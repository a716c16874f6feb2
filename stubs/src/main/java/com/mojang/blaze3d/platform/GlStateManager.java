// Stand-in for blaze3d's GlStateManager: Minecraft's wrapper of OpenGL state calls. No GPU here: binding does nothing,
// and framebuffer names are handed out in turn.
package com.mojang.blaze3d.platform;

import java.util.concurrent.atomic.AtomicInteger;

public final class GlStateManager {
    private static final AtomicInteger FRAMEBUFFERS = new AtomicInteger();

    private GlStateManager() {
    }

    public static void _activeTexture(int texture) {
    }

    public static void _bindTexture(int texture) {
    }

    public static int glGenFramebuffers() {
        return FRAMEBUFFERS.incrementAndGet();
    }

    /**
     * No render-thread check, where blaze3d's version asserts the calling thread before binding.
     */
    public static void _glBindFramebuffer(int target, int framebuffer) {
    }

    public static void _glDeleteFramebuffers(int framebuffer) {
    }
}
