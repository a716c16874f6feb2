// Stand-in for LDLib2's transformed texture: another texture turned by degrees, moved and tinted (-1: untinted).
package com.lowdragmc.lowdraglib2.gui.texture;

public record TransformTexture(IGuiTexture texture, float degrees, int xOffset, int yOffset, int color) implements IGuiTexture {
}
