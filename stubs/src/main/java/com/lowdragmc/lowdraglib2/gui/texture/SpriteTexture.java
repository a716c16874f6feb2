// Stand-in for LDLib2's SpriteTexture: an image file by its resource location.
package com.lowdragmc.lowdraglib2.gui.texture;

import net.minecraft.resources.ResourceLocation;

public record SpriteTexture(ResourceLocation imageLocation) implements IGuiTexture {
    public static SpriteTexture of(ResourceLocation imageLocation) {
        return new SpriteTexture(imageLocation);
    }
}
