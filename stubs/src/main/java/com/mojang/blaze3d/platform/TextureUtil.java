// Stand-in for blaze3d's TextureUtil: OpenGL texture names. No GPU here: names are handed out in turn and released
// without effect.
package com.mojang.blaze3d.platform;

import java.util.concurrent.atomic.AtomicInteger;

public final class TextureUtil {
    private static final AtomicInteger TEXTURES = new AtomicInteger();

    private TextureUtil() {
    }

    public static int generateTextureId() {
        return TEXTURES.incrementAndGet();
    }

    public static void releaseTextureId(int texture) {
    }
}
