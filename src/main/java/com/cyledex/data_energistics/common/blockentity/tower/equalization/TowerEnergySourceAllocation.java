/*
 * Energy taken from one source endpoint; construction rejects zero or negative amounts.
 */
package com.cyledex.data_energistics.common.blockentity.tower.equalization;

public record TowerEnergySourceAllocation(TowerEnergyEndpointId endpoint, long amount) {
    public TowerEnergySourceAllocation {
        if (amount <= 0L) {
            throw new IllegalArgumentException("Source allocation amount must be positive");
        }
    }
}
