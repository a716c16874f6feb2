/*
 * Mutable per-player movement flags and values kept as the platform motion attachment, written by
 * the ability runtime and read by PlatformMotion.
 */
package com.cyledex.data_energistics.common.weapon.platform.ability;

/** Per-player weapon platform movement state. */
public final class PlatformMotionState {
    public boolean locked;
    public boolean noclip;
    public boolean detached;
    public boolean flying;
    public boolean permanentFlight;
    public int input;
    public int inputAt;
    public int permits;
    public float maximumFlightSpeed = 1.2F;
}
