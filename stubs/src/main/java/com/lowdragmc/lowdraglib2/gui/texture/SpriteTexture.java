// Stand-in for LDLib2's SpriteTexture: an image file by its resource location, or a sprite cut from it with a
// nine-slice border.
package com.lowdragmc.lowdraglib2.gui.texture;

import net.minecraft.resources.ResourceLocation;

public final class SpriteTexture implements IGuiTexture {
    private final ResourceLocation imageLocation;
    private int spriteX;
    private int spriteY;
    private int spriteWidth = -1;
    private int spriteHeight = -1;
    private int border;

    private SpriteTexture(ResourceLocation imageLocation) {
        this.imageLocation = imageLocation;
    }

    public static SpriteTexture of(ResourceLocation imageLocation) {
        return new SpriteTexture(imageLocation);
    }

    public ResourceLocation imageLocation() {
        return imageLocation;
    }

    public SpriteTexture setSprite(int x, int y, int width, int height) {
        this.spriteX = x;
        this.spriteY = y;
        this.spriteWidth = width;
        this.spriteHeight = height;
        return this;
    }

    public SpriteTexture setBorder(int border) {
        this.border = border;
        return this;
    }
}
