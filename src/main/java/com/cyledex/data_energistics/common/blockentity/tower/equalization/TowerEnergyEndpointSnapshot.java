/*
 * An immutable record whose bounds are checked on construction, so the equalizer can rely on them.
 */
package com.cyledex.data_energistics.common.blockentity.tower.equalization;

/**
 * An endpoint frozen for one equalization: its stored energy and capacity, and how much it would give and take now.
 */
public record TowerEnergyEndpointSnapshot(
        TowerEnergyEndpointId endpoint,
        TowerEnergyEndpointRole role,
        long stored,
        long capacity,
        long extractable,
        long receivable
) {
    public TowerEnergyEndpointSnapshot {
        // Rejects a negative stored, extractable or receivable amount and a capacity below stored;
        // FeEndpoint.freeze clamps its inputs to pass this.
        if (stored < 0L || capacity < stored || extractable < 0L || receivable < 0L) {
            throw new IllegalArgumentException("Tower endpoint snapshot contains invalid bounds: " + endpoint);
        }
    }
}
