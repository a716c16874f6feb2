package com.cyledex.data_energistics.integration.ae.ae2.grid;

/**
 * The public face of the bridge that joins a terminal's grid to the grids it reaches virtually; the mod's own side
 * of it is {@link VirtualGridBridgeInternal}.
 */
public interface VirtualGridBridge {
}
