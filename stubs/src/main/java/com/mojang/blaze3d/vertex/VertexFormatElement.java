// Stand-in for blaze3d's VertexFormatElement: one element of a vertex (position, colour, uv, normal or a mod's own),
// by its id and index, its component type, its use and its component count.
package com.mojang.blaze3d.vertex;

public record VertexFormatElement(int id, int index, Type type, Usage usage, int count) {
    /** The component type of an element. */
    public enum Type {
        FLOAT, UBYTE, BYTE, USHORT, SHORT, UINT, INT
    }

    /** What an element is used for. */
    public enum Usage {
        POSITION, NORMAL, COLOR, UV, GENERIC
    }
}
