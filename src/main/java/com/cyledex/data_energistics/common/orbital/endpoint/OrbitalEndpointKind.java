/*
 * Two-value enum telling which role an endpoint block plays, with no behaviour of its own.
 */
package com.cyledex.data_energistics.common.orbital.endpoint;

/**
 * What an orbital endpoint block is: the console that controls the strikes or the beacon that
 * uplinks them.
 */
public enum OrbitalEndpointKind {
    CONTROL_CONSOLE,
    UPLINK_BEACON
}
