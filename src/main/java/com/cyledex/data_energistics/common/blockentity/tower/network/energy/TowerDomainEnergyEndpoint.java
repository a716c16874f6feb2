/*
 * Bundles an energy storage with its world location, endpoint id, a separate identity object and
 * the direction energy may flow.
 */
package com.cyledex.data_energistics.common.blockentity.tower.network.energy;

import com.cyledex.data_energistics.common.blockentity.tower.energy.TowerEnergyDirection;
import com.cyledex.data_energistics.common.blockentity.tower.equalization.TowerEnergyEndpointId;

import net.neoforged.neoforge.energy.IEnergyStorage;

/**
 * The record checks none of its components, so any storage and identity pairing is accepted as
 * given.
 */
public record TowerDomainEnergyEndpoint(
        TowerEnergyLocation location,
        TowerEnergyEndpointId endpoint,
        IEnergyStorage storage,
        Object storageIdentity,
        TowerEnergyDirection direction
) {
}
