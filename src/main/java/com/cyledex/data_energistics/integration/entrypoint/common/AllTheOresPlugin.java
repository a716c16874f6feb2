/*
 * Plugin entry point, annotated with the alltheores mod id, that adds a reusable-input provider
 * for AllTheOres to the shared registry.
 */
package com.cyledex.data_energistics.integration.entrypoint.common;

import com.cyledex.data_energistics.api.entrypoint.DataEnergisticsEntrypoint;
import com.cyledex.data_energistics.api.entrypoint.DataEnergisticsPlugin;
import com.cyledex.data_energistics.api.entrypoint.DataEnergisticsRegistry;
import com.cyledex.data_energistics.integration.technology.alltheores.reusable.AllTheOresReusableInputs;

@DataEnergisticsEntrypoint(requiredMods = "alltheores")
public final class AllTheOresPlugin implements DataEnergisticsPlugin {
    /**
     * Each call builds a fresh provider and passes it to the registry's reusable-input section.
     */
    @Override
    public void register(DataEnergisticsRegistry registry) {
        registry.reusableInputs().register(new AllTheOresReusableInputs());
    }
}
