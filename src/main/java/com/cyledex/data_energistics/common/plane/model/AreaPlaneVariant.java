/*
 * Defines the four area plane sizes, each pairing a square face width with formation or
 * annihilation, and derives cell and configuration slot counts from them.
 */
package com.cyledex.data_energistics.common.plane.model;

import lombok.Getter;

public enum AreaPlaneVariant {
    LARGE_FORMATION(3, Operation.FORMATION),
    EXTREMELY_LARGE_FORMATION(5, Operation.FORMATION),
    LARGE_ANNIHILATION(3, Operation.ANNIHILATION),
    EXTREMELY_LARGE_ANNIHILATION(5, Operation.ANNIHILATION);

    @Getter private final int width;
    @Getter private final Operation operation;

    AreaPlaneVariant(int width, Operation operation) {
        this.width = width;
        this.operation = operation;
    }

    public int getFaceCellCount() {
        return this.width * this.width;
    }

    public int getWorkingCellCount() {
        return this.width * this.width * this.width;
    }

    public int getConfigurationSlots() {
        // Formation gets one slot per working cell (27 for width 3, 125 for width 5); annihilation
        // rounds face cells up to a multiple of 9 (9 stays 9, 25 becomes 27).
        return this.operation == Operation.FORMATION ? this.getWorkingCellCount() : Math.ceilDiv(this.getFaceCellCount(), 9) * 9;
    }

    public enum Operation {FORMATION, ANNIHILATION}
}
