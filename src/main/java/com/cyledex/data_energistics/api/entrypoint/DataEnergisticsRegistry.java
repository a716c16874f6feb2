/*
 * Gathers the feature registries a plugin can fill, with one accessor each. They cover trinity
 * pattern recipes, reusable inputs, tower energy integrations, packaged crafting, AE key types,
 * digital supply interfaces, data production resources and adaptive pattern providers.
 */
package com.cyledex.data_energistics.api.entrypoint;

import com.cyledex.data_energistics.api.registry.adaptive.AdaptivePatternProviderRegistry;
import com.cyledex.data_energistics.api.registry.digitalsupply.AeKeyTypeRegistry;
import com.cyledex.data_energistics.api.registry.digitalsupply.DigitalSupplyInterfaceRegistry;
import com.cyledex.data_energistics.api.registry.packaged.PackagedCraftingRegistry;
import com.cyledex.data_energistics.api.registry.production.DataProductionResourceRegistry;
import com.cyledex.data_energistics.api.registry.recipe.TrinityPatternRecipeRegistry;
import com.cyledex.data_energistics.api.registry.reusable.ReusableInputRegistry;
import com.cyledex.data_energistics.api.registry.tower.energy.TowerEnergyIntegrationRegistry;

/**
 * Common registration hub that each plugin receives in its register call. Its registries take entries only while
 * the plugins run; afterwards they refuse them.
 */
public interface DataEnergisticsRegistry {

    /**
     * Entries must be added while the plugin's register call runs. Once the plugins have run these
     * registries refuse entries, so keeping a reference and adding to it later does not work.
     */
    TrinityPatternRecipeRegistry trinityPatternRecipes();

    ReusableInputRegistry reusableInputs();

    TowerEnergyIntegrationRegistry towerEnergyIntegrations();

    PackagedCraftingRegistry packagedCrafting();

    AeKeyTypeRegistry aeKeyTypes();

    DigitalSupplyInterfaceRegistry digitalSupplyInterfaces();

    DataProductionResourceRegistry dataProductionResources();

    AdaptivePatternProviderRegistry adaptivePatternProviders();
}
