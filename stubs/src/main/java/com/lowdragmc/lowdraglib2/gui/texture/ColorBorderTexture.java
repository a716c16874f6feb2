// Stand-in for LDLib2's ColorBorderTexture: a rectangle's border of the given width, in one ARGB colour.
package com.lowdragmc.lowdraglib2.gui.texture;

public record ColorBorderTexture(int border, int color) implements IGuiTexture {
}
