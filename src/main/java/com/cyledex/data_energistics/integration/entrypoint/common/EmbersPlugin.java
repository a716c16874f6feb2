/*
 * Entry point annotated with the embers mod id that adds an alchemy table adapter to packaged
 * crafting.
 */
package com.cyledex.data_energistics.integration.entrypoint.common;

import com.cyledex.data_energistics.api.entrypoint.DataEnergisticsEntrypoint;
import com.cyledex.data_energistics.api.entrypoint.DataEnergisticsPlugin;
import com.cyledex.data_energistics.api.entrypoint.DataEnergisticsRegistry;
import com.cyledex.data_energistics.integration.technology.embers.packaged.AlchemyTableAdapter;

@DataEnergisticsEntrypoint(requiredMods = "embers")
public final class EmbersPlugin implements DataEnergisticsPlugin {
    /**
     * Each call builds a new adapter and passes it to the packaged-crafting section.
     */
    @Override
    public void register(DataEnergisticsRegistry registry) {
        registry.packagedCrafting().register(new AlchemyTableAdapter());
    }
}
