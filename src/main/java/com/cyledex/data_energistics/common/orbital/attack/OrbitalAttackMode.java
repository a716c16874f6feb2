/*
 * Plain enum naming the three strike modes, with no behaviour of its own.
 */
package com.cyledex.data_energistics.common.orbital.attack;

/**
 * The kinds of orbital strike; each has its own echo model.
 */
public enum OrbitalAttackMode {
    KINETIC,
    DIGITAL_ANNIHILATION,
    DIRECTED_ENERGY
}
