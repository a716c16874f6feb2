/*
 * Namespace for Detail, the level that tells the projection builder how finely to build its model.
 * It is never instantiated.
 */
package com.cyledex.data_energistics.client.render.orbital.geometry;

/**
 * Placement of an orbital projection; its detail level decides how finely the model is built.
 */
public final class OrbitalProjectionPlacement {
    private OrbitalProjectionPlacement() {
    }

    /**
     * FULL adds the side parts and 16 ring segments, DISTANT draws the rails in 2 sections; the
     * level between keeps 8 rail sections and 8 ring segments.
     */
    public enum Detail {
        FULL,
        REDUCED,
        DISTANT
    }
}
