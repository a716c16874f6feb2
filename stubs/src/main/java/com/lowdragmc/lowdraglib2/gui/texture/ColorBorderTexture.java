// Stand-in for LDLib2's ColorBorderTexture: a border of the given width (in pixels) and ARGB colour.
package com.lowdragmc.lowdraglib2.gui.texture;

public record ColorBorderTexture(int border, int color) implements IGuiTexture {
}
