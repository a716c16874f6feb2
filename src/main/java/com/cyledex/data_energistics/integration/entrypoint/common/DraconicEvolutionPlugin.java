/*
 * Entry point annotated with the draconicevolution mod id that adds a fusion crafting adapter to
 * the packaged-crafting registry.
 */
package com.cyledex.data_energistics.integration.entrypoint.common;

import com.cyledex.data_energistics.api.entrypoint.DataEnergisticsEntrypoint;
import com.cyledex.data_energistics.api.entrypoint.DataEnergisticsPlugin;
import com.cyledex.data_energistics.api.entrypoint.DataEnergisticsRegistry;
import com.cyledex.data_energistics.integration.technology.draconicevolution.packaged.DraconicFusionAdapter;

@DataEnergisticsEntrypoint(requiredMods = "draconicevolution")
public final class DraconicEvolutionPlugin implements DataEnergisticsPlugin {
    /**
     * Each call builds a new adapter and registers it with the packaged-crafting section.
     */
    @Override
    public void register(DataEnergisticsRegistry registry) {
        registry.packagedCrafting().register(new DraconicFusionAdapter());
    }
}
