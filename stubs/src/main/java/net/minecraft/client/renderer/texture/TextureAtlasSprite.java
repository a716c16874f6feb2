// Stand-in for Minecraft's TextureAtlasSprite: a texture's place on an atlas, with its contents; the stand-in holds no
// pixels, so every pixel reads as transparent black.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation atlasLocation;
    private final SpriteContents contents;

    /** A sprite on the block atlas, known by its name. */
    public TextureAtlasSprite(ResourceLocation name) {
        this(ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png"), new SpriteContents(name));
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
    public int getPixelRGBA(int frameIndex, int x, int y) {
        if (x < 0 || y < 0 || x >= contents.width() || y >= contents.height()) {
            throw new IndexOutOfBoundsException("Pixel (" + x + ", " + y + ") outside " + contents.name());
        }
        return 0;
    }
}
