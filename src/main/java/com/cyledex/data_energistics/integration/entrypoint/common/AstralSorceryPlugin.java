/*
 * Plugin entry point that runs only when the astralsorcery mod is present. It adds Astral
 * Sorcery's altar and infusion machine adapters to the packaged crafting registry.
 */
package com.cyledex.data_energistics.integration.entrypoint.common;

import com.cyledex.data_energistics.api.entrypoint.DataEnergisticsEntrypoint;
import com.cyledex.data_energistics.api.entrypoint.DataEnergisticsPlugin;
import com.cyledex.data_energistics.api.entrypoint.DataEnergisticsRegistry;
import com.cyledex.data_energistics.integration.magic.astral.packaged.AstralInfusionAdapter;
import com.cyledex.data_energistics.integration.magic.astral.packaged.AstralMachineAdapter;

/**
 * Requires the astralsorcery mod and adds the altar and infuser adapters to packaged crafting.
 */
@DataEnergisticsEntrypoint(requiredMods = "astralsorcery")
public final class AstralSorceryPlugin implements DataEnergisticsPlugin {
    @Override
    public void register(DataEnergisticsRegistry registry) {
        registry.packagedCrafting().register(new AstralMachineAdapter());
        registry.packagedCrafting().register(new AstralInfusionAdapter());
    }
}
