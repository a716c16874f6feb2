/*
 * The construct's box parts, each carrying a fixed opaque ARGB colour that OrbitalModelRenderer
 * writes onto every vertex of that part.
 */
package com.cyledex.data_energistics.client.render.orbital.model;

/**
 * The box parts the orbital construct is built from, each drawn in its own colour.
 */
public enum OrbitalModelPart {
    RAIL(0xFF3A4F6B),
    CORE(0xFF1E2A3A),
    CRADLE(0xFF56667A),
    PAYLOAD(0xFF7FE3FF),
    RING_SEGMENT(0xFF4FB8E0);

    private final int color;

    OrbitalModelPart(int color) {
        this.color = color;
    }

    public int color() {
        return color;
    }
}
