/*
 * Accepts tower energy endpoint integrations, one per register call.
 */
package com.cyledex.data_energistics.api.registry.tower.energy;

import com.cyledex.data_energistics.common.blockentity.tower.energy.registry.TowerEnergyEndpointIntegration;

public interface TowerEnergyIntegrationRegistry {
    void register(TowerEnergyEndpointIntegration integration);
}
