/*
 * Holds the accessor interface through which the mod reads from FTB Chunks' map panel the large
 * map that owns it.
 */
package com.cyledex.data_energistics.integration.map.ftbchunks.client;

import dev.ftb.mods.ftbchunks.client.gui.LargeMapScreen;

/** What the mod reaches inside FTB Chunks' map, through its accessor mixins. */
public final class FtbChunksOrbitalMapBridge {
    private FtbChunksOrbitalMapBridge() {
    }

    /** A region map panel, seen through its accessor: the large map it belongs to. */
    public interface Access {
        /**
         * Gives the large map screen that the panel belongs to.
         */
        LargeMapScreen dataEnergistics$getLargeMap();
    }
}
