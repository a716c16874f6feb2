// Stand-in for LDLib2's ColorBorderTexture: a rectangle outline of the given width (negative: inside) and colour.
package com.lowdragmc.lowdraglib2.gui.texture;

public record ColorBorderTexture(int border, int color) implements IGuiTexture {
}
