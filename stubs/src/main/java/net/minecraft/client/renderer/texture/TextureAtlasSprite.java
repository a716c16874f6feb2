// Stand-in for Minecraft's TextureAtlasSprite: a texture's place on an atlas.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
}
