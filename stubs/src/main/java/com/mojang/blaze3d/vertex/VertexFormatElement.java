// Stand-in for blaze3d's VertexFormatElement: one element of a vertex (its id and index, component type, usage and
// component count).
package com.mojang.blaze3d.vertex;

public record VertexFormatElement(int id, int index, Type type, Usage usage, int count) {
    public enum Type { FLOAT, UBYTE, BYTE, USHORT, SHORT, UINT, INT }

    public enum Usage { POSITION, NORMAL, COLOR, UV, GENERIC }
}
