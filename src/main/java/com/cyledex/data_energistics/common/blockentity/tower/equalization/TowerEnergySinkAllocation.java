/*
 * Energy assigned to one sink endpoint; construction rejects zero or negative amounts.
 */
package com.cyledex.data_energistics.common.blockentity.tower.equalization;

public record TowerEnergySinkAllocation(TowerEnergyEndpointId endpoint, long amount) {
    public TowerEnergySinkAllocation {
        if (amount <= 0L) {
            throw new IllegalArgumentException("Sink allocation amount must be positive");
        }
    }
}
