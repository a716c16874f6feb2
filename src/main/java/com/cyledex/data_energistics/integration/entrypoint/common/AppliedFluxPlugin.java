/*
 * Plugin entry point, annotated with the appflux mod id, that contributes an Applied Flux energy
 * endpoint integration for towers.
 */
package com.cyledex.data_energistics.integration.entrypoint.common;

import com.cyledex.data_energistics.api.entrypoint.DataEnergisticsEntrypoint;
import com.cyledex.data_energistics.api.entrypoint.DataEnergisticsPlugin;
import com.cyledex.data_energistics.api.entrypoint.DataEnergisticsRegistry;
import com.cyledex.data_energistics.integration.ae.appflux.energy.AppliedFluxEnergyEndpointIntegration;

@DataEnergisticsEntrypoint(requiredMods = "appflux")
public final class AppliedFluxPlugin implements DataEnergisticsPlugin {
    /**
     * Each call adds a new integration instance through the registry's tower energy section.
     */
    @Override
    public void register(DataEnergisticsRegistry registry) {
        registry.towerEnergyIntegrations().register(new AppliedFluxEnergyEndpointIntegration());
    }
}
