/*
 * Lists each compartment kind with its fixed slot count, read through slots.
 */
package com.cyledex.data_energistics.common.compartment;

/**
 * The kinds of compartment a multiblock can be built with, each with the number of slots it holds. A compartment's
 * menu draws its slots with the label tile of its kind (the ordinal is the label column).
 */
public enum CompartmentType {
    /**
     * Reordering these constants changes their ordinals, and with them the label column each kind
     * draws.
     */
    COMPOSITE_WAREHOUSE(27),
    ME_COMPOSITE_INPUT_WAREHOUSE(18),
    ME_COMPOSITE_OUTPUT_WAREHOUSE(18),
    ME_PATTERN_BUFFER(9);

    private final int slots;

    CompartmentType(int slots) {
        this.slots = slots;
    }

    public int slots() {
        return slots;
    }
}
