/*
 * Makes private GPU copies of textures so later draws use the contents as they were when first
 * copied. texture copies every mip level of a source through a temporary read framebuffer, copies
 * its filter, wrap and level settings, and caches the copy by source id. It restores the prior
 * texture and framebuffer bindings before returning. close releases all copies and must run on the
 * render thread.
 */
package com.cyledex.data_energistics.client.render.domain;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.TextureUtil;
import com.mojang.blaze3d.systems.RenderSystem;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL30;

final class FrozenMaterialFrames implements AutoCloseable {
    /**
     * Source id mapped to copy id. A lookup miss returns 0, which the code treats as absent.
     */
    private final Int2IntOpenHashMap textures = new Int2IntOpenHashMap();

    int texture(int source) {
        // 0 passes through unchanged so "no texture" stays 0 for callers.
        if (source == 0) return 0;
        int existing = textures.get(source);
        if (existing != 0) return existing;
        // Saved so the finally can restore the caller's bindings.
        int binding = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        int framebuffer = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        int scratch = GlStateManager.glGenFramebuffers();
        int copy = TextureUtil.generateTextureId();
        boolean complete = false;
        try {
            GlStateManager._bindTexture(source);
            int min = GL11.glGetTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER);
            int mag = GL11.glGetTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER);
            int wrapS = GL11.glGetTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S);
            int wrapT = GL11.glGetTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T);
            int max = GL11.glGetTexParameteri(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL);
            GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, scratch);
            int levels = 0;
            // Copies each level until it reaches one of zero size. For a 16x16 source with a large
            // max level, it copies 16, 8, 4, 2 and 1, stops at level 5, and leaves levels at 4.
            for (int level = 0; level <= max; level++) {
                GlStateManager._bindTexture(source);
                int width = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, level, GL11.GL_TEXTURE_WIDTH);
                int height = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, level, GL11.GL_TEXTURE_HEIGHT);
                if (width == 0 || height == 0) break;
                GL30.glFramebufferTexture2D(GL30.GL_READ_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0,
                        GL11.GL_TEXTURE_2D, source, level);
                GL11.glReadBuffer(GL30.GL_COLOR_ATTACHMENT0);
                // Throwing here sends control to the finally, which frees the copy and the scratch
                // framebuffer.
                if (GL30.glCheckFramebufferStatus(GL30.GL_READ_FRAMEBUFFER) != GL30.GL_FRAMEBUFFER_COMPLETE) {
                    throw new IllegalStateException("Cannot freeze texture " + source);
                }
                GlStateManager._bindTexture(copy);
                // The copy is stored as RGBA8 whatever the source format.
                GL11.glCopyTexImage2D(GL11.GL_TEXTURE_2D, level, GL11.GL_RGBA8, 0, 0, width, height, 0);
                levels = level;
            }
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, min);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, mag);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, wrapS);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, wrapT);
            // Limits the copy to the levels actually copied.
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, levels);
            textures.put(source, copy);
            complete = true;
            return copy;
        } finally {
            GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, framebuffer);
            GlStateManager._bindTexture(binding);
            GlStateManager._glDeleteFramebuffers(scratch);
            // On success the copy belongs to the map; it is released here only on failure.
            if (!complete) TextureUtil.releaseTextureId(copy);
        }
    }

    @Override
    public void close() {
        RenderSystem.assertOnRenderThread();
        textures.values().forEach(TextureUtil::releaseTextureId);
        textures.clear();
    }
}
