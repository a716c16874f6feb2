/*
 * Entry-point plugin that, when its `register` method is called, adds every built-in trinity
 * pattern recipe id resolver, in the order `builtIns` yields them, to the registry's trinity
 * pattern recipe registry.
 */
package com.cyledex.data_energistics.common.trinity;

import com.cyledex.data_energistics.api.entrypoint.DataEnergisticsEntrypoint;
import com.cyledex.data_energistics.api.entrypoint.DataEnergisticsPlugin;
import com.cyledex.data_energistics.api.entrypoint.DataEnergisticsRegistry;
import com.cyledex.data_energistics.api.registry.recipe.TrinityPatternRecipeIdResolver;

@DataEnergisticsEntrypoint
public final class TrinityPatternRecipeIdPlugin implements DataEnergisticsPlugin {
    @Override
    public void register(final DataEnergisticsRegistry registry) {
        for (final TrinityPatternRecipeIdResolver resolver : TrinityPatternRecipeIdResolvers.builtIns()) {
            registry.trinityPatternRecipes().register(resolver);
        }
    }
}
