package com.cyledex.data_energistics.common.blockentity.tower.network.domain;

/**
 * Where a tower binding's virtual AE devices stand.
 */
public enum TowerVirtualDeviceState {
    /** Not joined to a grid. */
    OFFLINE,
    /** Joined and granted the channels they asked for. */
    ONLINE,
    /** Could not be joined; the runtime snapshot says why. */
    FAILED
}
