// Stand-in for Minecraft's SpriteContents: a sprite's image, its name and size, as RGBA pixels (red in the low byte,
// alpha in the top); a sprite known only by its name is a transparent 16 by 16.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public final class SpriteContents {
    private static final ResourceLocation MISSING = ResourceLocation.withDefaultNamespace("missingno");
    private final ResourceLocation name;
    private final int width;
    private final int height;
    private final int[] pixels;

    public SpriteContents(ResourceLocation name) {
        this(name, 16, 16);
    }

    public SpriteContents(ResourceLocation name, int width, int height) {
        this(name, width, height, new int[width * height]);
    }

    public SpriteContents(int width, int height, int[] pixels) {
        this(MISSING, width, height, pixels);
    }

    private SpriteContents(ResourceLocation name, int width, int height, int[] pixels) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.pixels = pixels.clone();
    }

    public ResourceLocation name() {
        return name;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    int pixel(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IndexOutOfBoundsException("Pixel (" + x + ", " + y + ") outside " + name);
        }
        return pixels[y * width + x];
    }
}
