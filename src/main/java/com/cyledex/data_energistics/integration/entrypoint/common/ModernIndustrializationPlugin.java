/*
 * Entry point annotated with the modern_industrialization mod id that adds the MIEUIntegration to
 * tower energy integrations.
 */
package com.cyledex.data_energistics.integration.entrypoint.common;

import com.cyledex.data_energistics.api.entrypoint.DataEnergisticsEntrypoint;
import com.cyledex.data_energistics.api.entrypoint.DataEnergisticsPlugin;
import com.cyledex.data_energistics.api.entrypoint.DataEnergisticsRegistry;
import com.cyledex.data_energistics.integration.technology.modernindustrialization.energy.MIEUIntegration;

@DataEnergisticsEntrypoint(requiredMods = "modern_industrialization")
public final class ModernIndustrializationPlugin implements DataEnergisticsPlugin {
    /**
     * Each call builds a new integration and passes it to the registry's tower energy section.
     */
    @Override
    public void register(DataEnergisticsRegistry registry) {
        registry.towerEnergyIntegrations().register(new MIEUIntegration());
    }
}
