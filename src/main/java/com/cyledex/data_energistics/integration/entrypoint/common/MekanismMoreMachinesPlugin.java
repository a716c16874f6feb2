/*
 * Entry point annotated with two mod ids, mekmm and appmek, that registers packaged-crafting
 * adapters for the large machines.
 */
package com.cyledex.data_energistics.integration.entrypoint.common;

import com.cyledex.data_energistics.api.entrypoint.DataEnergisticsEntrypoint;
import com.cyledex.data_energistics.api.entrypoint.DataEnergisticsPlugin;
import com.cyledex.data_energistics.api.entrypoint.DataEnergisticsRegistry;
import com.cyledex.data_energistics.integration.technology.mekanismmore.packaged.LargeMachineAdapter;
import com.cyledex.data_energistics.integration.technology.mekanismmore.packaged.LargeMachineKind;

@DataEnergisticsEntrypoint(requiredMods = {"mekmm", "appmek"})
public final class MekanismMoreMachinesPlugin implements DataEnergisticsPlugin {
    @Override
    public void register(DataEnergisticsRegistry registry) {
        // One adapter is created for each LargeMachineKind constant, in declaration order, so
        // adding a constant to that enum adds an adapter here with no change to this loop.
        for (var kind : LargeMachineKind.values()) {
            registry.packagedCrafting().register(new LargeMachineAdapter(kind));
        }
    }
}
