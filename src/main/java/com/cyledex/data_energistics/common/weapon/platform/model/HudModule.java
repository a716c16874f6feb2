package com.cyledex.data_energistics.common.weapon.platform.model;

/**
 * Field masks may overlap: COMPASS, NETWORK and GUIDES all use the same low three bits.
 */
public enum HudModule {
    COMPASS(0b0000_0111),
    WEAPONS(0b0011_0001),
    NETWORK(0b0000_0111),
    TARGETS(0b11_1100_1111),
    GUIDES(0b0000_0111),
    ORES(0b0000_0011);

    /** Bitmask of the field toggles belonging to the module. */
    public final int fields;

    HudModule(int fields) {
        this.fields = fields;
    }
}
