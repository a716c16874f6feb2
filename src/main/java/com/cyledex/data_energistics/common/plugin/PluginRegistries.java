/*
 * Holds one PluginRegistrations per plugin extension kind and implements the registry interface
 * plugins receive. Each accessor returns a method reference or lambda that forwards into the
 * matching store. The mod's own code reads back through the public fields and the query methods.
 * recipeIdOf asks resolvers in registration order, reusableRule builds a context from that recipe
 * id and asks the rule adapters, and digitalSupplyAdapters sorts by priority. COMMON is the single
 * shared instance. PluginEntrypoints closes it once the common plugins have run, so registration
 * only works during that window.
 */
package com.cyledex.data_energistics.common.plugin;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.api.crafting.packaged.PackagedMachineAdapter;
import com.cyledex.data_energistics.api.crafting.reusable.ReusableInputContext;
import com.cyledex.data_energistics.api.crafting.reusable.ReusableInputRule;
import com.cyledex.data_energistics.api.crafting.reusable.ReusableInputRuleAdapter;
import com.cyledex.data_energistics.api.entrypoint.DataEnergisticsRegistry;
import com.cyledex.data_energistics.api.registry.adaptive.AdaptivePatternProviderRegistration;
import com.cyledex.data_energistics.api.registry.adaptive.AdaptivePatternProviderRegistry;
import com.cyledex.data_energistics.api.registry.digitalsupply.AeKeyTypeRegistration;
import com.cyledex.data_energistics.api.registry.digitalsupply.AeKeyTypeRegistry;
import com.cyledex.data_energistics.api.registry.digitalsupply.DigitalSupplyInterfaceAdapter;
import com.cyledex.data_energistics.api.registry.digitalsupply.DigitalSupplyInterfaceRegistry;
import com.cyledex.data_energistics.api.registry.packaged.PackagedCraftingRegistry;
import com.cyledex.data_energistics.api.registry.production.DataProductionResourceRegistration;
import com.cyledex.data_energistics.api.registry.production.DataProductionResourceRegistry;
import com.cyledex.data_energistics.api.registry.recipe.TrinityPatternRecipeIdResolver;
import com.cyledex.data_energistics.api.registry.recipe.TrinityPatternRecipeRegistry;
import com.cyledex.data_energistics.api.registry.reusable.ReusableInputRegistry;
import com.cyledex.data_energistics.api.registry.tower.energy.TowerEnergyIntegrationRegistry;
import com.cyledex.data_energistics.common.blockentity.tower.energy.registry.TowerEnergyEndpointIntegration;
import com.cyledex.data_energistics.common.data.DEAE2Keys;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.Comparator;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * The registry handed to every common plugin, and what they registered, answered to the mod's own code.
 */
public final class PluginRegistries implements DataEnergisticsRegistry {
    /**
     * The constructor is package-private, so only this package can create another instance.
     */
    public static final PluginRegistries COMMON = new PluginRegistries();

    public final PluginRegistrations<TrinityPatternRecipeIdResolver> patternRecipeIds =
            new PluginRegistrations<>("pattern recipe id resolver", null);
    public final PluginRegistrations<ReusableInputRuleAdapter> reusableInputs =
            new PluginRegistrations<>("reusable input rule", ReusableInputRuleAdapter::id);
    public final PluginRegistrations<TowerEnergyEndpointIntegration> towerEnergy =
            new PluginRegistrations<>("tower energy integration", TowerEnergyEndpointIntegration::id);
    public final PluginRegistrations<PackagedMachineAdapter> packagedMachines =
            new PluginRegistrations<>("packaged machine adapter", PackagedMachineAdapter::id);
    public final PluginRegistrations<AeKeyTypeRegistration> aeKeyTypes =
            new PluginRegistrations<>("AE key type", registration -> registration.type().getId());
    public final PluginRegistrations<DigitalSupplyInterfaceAdapter> digitalSupply =
            new PluginRegistrations<>("digital supply interface adapter", DigitalSupplyInterfaceAdapter::id);
    public final PluginRegistrations<DataProductionResourceRegistration> dataProduction =
            new PluginRegistrations<>("data-production resource", DataProductionResourceRegistration::id);
    public final PluginRegistrations<AdaptivePatternProviderRegistration> adaptiveDispatch =
            new PluginRegistrations<>("adaptive pattern provider dispatch engine", AdaptivePatternProviderRegistration::registrationId);

    PluginRegistries() {
    }

    @Override
    public TrinityPatternRecipeRegistry trinityPatternRecipes() {
        // Each call returns a new forwarding reference. Using one after close still throws,
        // because the closed check lives in register.
        return patternRecipeIds::register;
    }

    @Override
    public ReusableInputRegistry reusableInputs() {
        return reusableInputs::register;
    }

    @Override
    public TowerEnergyIntegrationRegistry towerEnergyIntegrations() {
        return towerEnergy::register;
    }

    @Override
    public PackagedCraftingRegistry packagedCrafting() {
        return packagedMachines::register;
    }

    /**
     * A plugin's key type joins AE2's key types, as the mod's own do.
     */
    @Override
    public AeKeyTypeRegistry aeKeyTypes() {
        // The registration goes into this mod's store first, so a duplicate id throws before
        // DEAE2Keys sees it. Only a new id reaches DEAE2Keys.REGISTRY.
        return registration -> {
            aeKeyTypes.register(registration);
            DEAE2Keys.REGISTRY.register(registration);
        };
    }

    @Override
    public DigitalSupplyInterfaceRegistry digitalSupplyInterfaces() {
        // Only registration.adapter() is stored, and duplicates are checked by the adapter's id.
        return registration -> digitalSupply.register(registration.adapter());
    }

    @Override
    public DataProductionResourceRegistry dataProductionResources() {
        return dataProduction::register;
    }

    @Override
    public AdaptivePatternProviderRegistry adaptivePatternProviders() {
        return adaptiveDispatch::register;
    }

    /**
     * The id of the recipe the pattern was encoded from, by the first resolver that knows it.
     */
    public Optional<ResourceLocation> recipeIdOf(IPatternDetails pattern) {
        // The first non-empty answer wins, so an earlier-registered resolver shadows later ones
        // for the same pattern.
        for (TrinityPatternRecipeIdResolver resolver : patternRecipeIds.all()) {
            Optional<ResourceLocation> id = resolver.resolve(pattern);
            if (id.isPresent()) {
                return id;
            }
        }
        return Optional.empty();
    }

    /**
     * The rule that makes this input of the pattern reusable, from the first adapter whose cheap check lets the
     * pattern through and which resolves one.
     */
    public Optional<ReusableInputRule> reusableRule(IPatternDetails pattern, AEKey input) {
        // The recipe id, which may be empty, is resolved once and shared by every adapter's
        // mayMatch and by the context.
        Optional<ResourceLocation> recipeId = recipeIdOf(pattern);
        ReusableInputContext context = new ReusableInputContext(pattern, recipeId, input);
        for (ReusableInputRuleAdapter adapter : reusableInputs.all()) {
            // An adapter that passes mayMatch but resolves nothing falls through to the next one.
            // An adapter that fails mayMatch never has resolve called.
            if (adapter.mayMatch(pattern, recipeId)) {
                Optional<ReusableInputRule> rule = adapter.resolve(context);
                if (rule.isPresent()) {
                    return rule;
                }
            }
        }
        return Optional.empty();
    }

    /**
     * The digital supply adapters, the highest priority first; equal priorities keep registration order.
     */
    public ObjectList<DigitalSupplyInterfaceAdapter> digitalSupplyAdapters() {
        ObjectList<DigitalSupplyInterfaceAdapter> adapters = new ObjectArrayList<>(digitalSupply.all());
        // Reversed so the highest priority comes first. For example, A=5, B=10 and C=5 registered
        // in that order sort to B, A, C.
        adapters.sort(Comparator.comparingInt(DigitalSupplyInterfaceAdapter::priority).reversed());
        return adapters;
    }

    /**
     * Every kind is closed together. A kind left out here would keep accepting entries after
     * setup.
     */
    void close() {
        patternRecipeIds.close();
        reusableInputs.close();
        towerEnergy.close();
        packagedMachines.close();
        aeKeyTypes.close();
        digitalSupply.close();
        dataProduction.close();
        adaptiveDispatch.close();
    }
}
