package com.cyledex.data_energistics.common.plugin;

import appeng.api.crafting.IPatternDetails;

import com.cyledex.data_energistics.api.entrypoint.DataEnergisticsRegistry;
import com.cyledex.data_energistics.api.registry.recipe.TrinityPatternRecipeIdResolver;
import com.cyledex.data_energistics.api.registry.recipe.TrinityPatternRecipeRegistry;
import com.cyledex.data_energistics.api.registry.tower.energy.TowerEnergyIntegrationRegistry;
import com.cyledex.data_energistics.common.blockentity.tower.energy.registry.TowerEnergyEndpointIntegration;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * The registry handed to every common plugin, and what they registered, answered to the mod's own code.
 */
public final class PluginRegistries implements DataEnergisticsRegistry {
    public static final PluginRegistries COMMON = new PluginRegistries();

    public final PluginRegistrations<TrinityPatternRecipeIdResolver> patternRecipeIds =
            new PluginRegistrations<>("pattern recipe id resolver", null);
    public final PluginRegistrations<TowerEnergyEndpointIntegration> towerEnergy =
            new PluginRegistrations<>("tower energy integration", TowerEnergyEndpointIntegration::id);

    private PluginRegistries() {
    }

    @Override
    public TrinityPatternRecipeRegistry trinityPatternRecipes() {
        return patternRecipeIds::register;
    }

    @Override
    public TowerEnergyIntegrationRegistry towerEnergyIntegrations() {
        return towerEnergy::register;
    }

    /**
     * The id of the recipe the pattern was encoded from, by the first resolver that knows it.
     */
    public Optional<ResourceLocation> recipeIdOf(IPatternDetails pattern) {
        for (TrinityPatternRecipeIdResolver resolver : patternRecipeIds.all()) {
            Optional<ResourceLocation> id = resolver.resolve(pattern);
            if (id.isPresent()) {
                return id;
            }
        }
        return Optional.empty();
    }

    void close() {
        patternRecipeIds.close();
        towerEnergy.close();
    }
}
