/*
 * Entry point annotated with the mekanism mod id that adds a Mekanism energy endpoint integration
 * for towers.
 */
package com.cyledex.data_energistics.integration.entrypoint.common;

import com.cyledex.data_energistics.api.entrypoint.DataEnergisticsEntrypoint;
import com.cyledex.data_energistics.api.entrypoint.DataEnergisticsPlugin;
import com.cyledex.data_energistics.api.entrypoint.DataEnergisticsRegistry;
import com.cyledex.data_energistics.integration.technology.mekanism.energy.MekanismEnergyEndpointIntegration;

@DataEnergisticsEntrypoint(requiredMods = "mekanism")
public final class MekanismPlugin implements DataEnergisticsPlugin {
    /**
     * Each call adds a new integration instance through the registry's tower energy section.
     */
    @Override
    public void register(DataEnergisticsRegistry registry) {
        registry.towerEnergyIntegrations().register(new MekanismEnergyEndpointIntegration());
    }
}
