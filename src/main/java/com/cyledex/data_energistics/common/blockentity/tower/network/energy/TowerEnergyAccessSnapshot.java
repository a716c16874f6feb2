/*
 * Holds a fixed view of one storage's stored FE, capacity, receivable room and extract or receive
 * flags, rejecting impossible bounds at construction.
 */
package com.cyledex.data_energistics.common.blockentity.tower.network.energy;

public record TowerEnergyAccessSnapshot(
        long stored,
        long sourceCapacity,
        long receivable,
        boolean canExtract,
        boolean canReceive
) {
    /**
     * All-zero instance that passes the bounds check and allows neither direction.
     */
    public static final TowerEnergyAccessSnapshot EMPTY =
            new TowerEnergyAccessSnapshot(0L, 0L, 0L, false, false);

    public TowerEnergyAccessSnapshot {
        // Stored must lie in 0..sourceCapacity and receivable must not be negative; stored 50 with
        // capacity 40 throws.
        if (stored < 0L || sourceCapacity < stored || receivable < 0L) {
            throw new IllegalArgumentException("Tower energy access snapshot contains invalid bounds");
        }
    }
}
