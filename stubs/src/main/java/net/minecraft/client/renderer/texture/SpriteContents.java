// Stand-in for Minecraft's SpriteContents: a sprite's image, as RGBA pixels (red in the low byte, alpha in the top).
package net.minecraft.client.renderer.texture;

public final class SpriteContents {
    private final int width;
    private final int height;
    private final int[] pixels;

    public SpriteContents(int width, int height, int[] pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels.clone();
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    int pixel(int x, int y) {
        return pixels[y * width + x];
    }
}
