// Stand-in for LDLib2's ColorRectTexture: a filled rectangle of one ARGB colour.
package com.lowdragmc.lowdraglib2.gui.texture;

public record ColorRectTexture(int color) implements IGuiTexture {
}
