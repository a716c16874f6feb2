/*
 * Entry point annotated with the projecte mod id that adds a ProjectE reusable-input provider.
 */
package com.cyledex.data_energistics.integration.entrypoint.common;

import com.cyledex.data_energistics.api.entrypoint.DataEnergisticsEntrypoint;
import com.cyledex.data_energistics.api.entrypoint.DataEnergisticsPlugin;
import com.cyledex.data_energistics.api.entrypoint.DataEnergisticsRegistry;
import com.cyledex.data_energistics.integration.magic.projecte.reusable.ProjectEReusableInputs;

@DataEnergisticsEntrypoint(requiredMods = "projecte")
public final class ProjectEPlugin implements DataEnergisticsPlugin {
    /**
     * Each call builds a new provider and adds it to the registry's reusable-input section.
     */
    @Override
    public void register(DataEnergisticsRegistry registry) {
        registry.reusableInputs().register(new ProjectEReusableInputs());
    }
}
