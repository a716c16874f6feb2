// Stand-in for Minecraft's TextureAtlasSprite: one sprite of a texture atlas, read pixel by pixel. The stand-in has one
// frame per sprite.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private static final ResourceLocation BLOCK_ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    /** A transparent 16x16 sprite, for models whose textures the stand-in does not load. */
    public static final TextureAtlasSprite BLANK = new TextureAtlasSprite(new SpriteContents(16, 16, new int[16 * 16]));

    private final ResourceLocation atlasLocation;
    private final SpriteContents contents;

    /** A sprite on the block atlas, known by its name. */
    public TextureAtlasSprite(ResourceLocation name) {
        this(BLOCK_ATLAS, new SpriteContents(name));
    }

    public TextureAtlasSprite(SpriteContents contents) {
        this(BLOCK_ATLAS, contents);
    }

    public TextureAtlasSprite(ResourceLocation atlasLocation, SpriteContents contents) {
        this.atlasLocation = atlasLocation;
        this.contents = contents;
    }

    public ResourceLocation atlasLocation() {
        return atlasLocation;
    }

    public SpriteContents contents() {
        return contents;
    }

    /** NeoForge: the pixel of the frame at (x, y), as ABGR. */
    public int getPixelRGBA(int frame, int x, int y) {
        return contents.pixel(x, y);
    }
}
