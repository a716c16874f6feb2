// Stand-in for Minecraft's TextureAtlasSprite: one sprite of a texture atlas, read pixel by pixel. The stand-in has one
// frame per sprite.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
    /** A transparent 16x16 sprite, for models whose textures the stand-in does not load. */
    public static final TextureAtlasSprite BLANK = new TextureAtlasSprite(new SpriteContents(16, 16, new int[16 * 16]));

    private final SpriteContents contents;

    public TextureAtlasSprite(SpriteContents contents) {
        this.contents = contents;
    }

    public SpriteContents contents() {
        return contents;
    }

    public int getPixelRGBA(int frame, int x, int y) {
        return contents.pixel(x, y);
    }
}
