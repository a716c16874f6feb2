package com.cyledex.data_energistics.common.plugin;

import com.cyledex.data_energistics.api.entrypoint.DataEnergisticsRegistry;
import com.cyledex.data_energistics.api.registry.tower.energy.TowerEnergyIntegrationRegistry;
import com.cyledex.data_energistics.common.blockentity.tower.energy.registry.TowerEnergyEndpointIntegration;

/**
 * The registry handed to every common plugin, and what they registered, answered to the mod's own code.
 */
public final class PluginRegistries implements DataEnergisticsRegistry {
    public static final PluginRegistries COMMON = new PluginRegistries();

    public final PluginRegistrations<TowerEnergyEndpointIntegration> towerEnergy =
            new PluginRegistrations<>("tower energy integration", TowerEnergyEndpointIntegration::id);

    private PluginRegistries() {
    }

    @Override
    public TowerEnergyIntegrationRegistry towerEnergyIntegrations() {
        return towerEnergy::register;
    }

    void close() {
        towerEnergy.close();
    }
}
