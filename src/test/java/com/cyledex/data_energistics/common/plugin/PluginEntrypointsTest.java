/*
 * Checks how plugin entrypoints are chosen, run and then closed, by feeding hand-built annotation
 * scan data and a mod list into PluginEntrypoints. Each nested plugin class registers a tower
 * energy integration or toolbar buttons whose ids show which plugins ran. The ClientOnly class
 * sets clientOnlyLoaded in its static initializer, so a false flag proves the class was never even
 * initialized. Later tests use PluginRegistrations and PluginRegistries directly, checking that an
 * id can be taken only once and that lookups follow registration order and priority.
 */
package com.cyledex.data_energistics.common.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.AEItemKey;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.api.crafting.reusable.ReusableInputContext;
import com.cyledex.data_energistics.api.crafting.reusable.ReusableInputRule;
import com.cyledex.data_energistics.api.crafting.reusable.ReusableInputRuleAdapter;
import com.cyledex.data_energistics.api.entrypoint.DataEnergisticsEntrypoint;
import com.cyledex.data_energistics.api.entrypoint.DataEnergisticsPlugin;
import com.cyledex.data_energistics.api.entrypoint.DataEnergisticsRegistry;
import com.cyledex.data_energistics.api.entrypoint.client.DataEnergisticsClientPlugin;
import com.cyledex.data_energistics.api.entrypoint.client.DataEnergisticsClientRegistry;
import com.cyledex.data_energistics.api.registry.adaptive.client.AdaptivePatternProviderToolbarButton;
import com.cyledex.data_energistics.client.plugin.ClientPluginRegistries;
import com.cyledex.data_energistics.api.registry.digitalsupply.DigitalSupplyInterfaceAdapter;
import com.cyledex.data_energistics.api.registry.digitalsupply.DigitalSupplyInterfaceRegistration;
import com.cyledex.data_energistics.api.registry.digitalsupply.DigitalSupplyResourceDefinition;
import com.cyledex.data_energistics.common.blockentity.tower.energy.TowerEnergyEndpointResolverContext;
import com.cyledex.data_energistics.common.blockentity.tower.energy.registry.TowerEnergyEndpointIntegration;

import it.unimi.dsi.fastutil.objects.ObjectList;

import java.lang.annotation.ElementType;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforgespi.language.ModFileScanData;

import org.jspecify.annotations.Nullable;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.Type;

/** The entrypoint rules on a dedicated server, with scan data as the loader hands them (only written-out values). */
class PluginEntrypointsTest {
    /**
     * Set only by ClientOnly's static initializer, so it becomes true only if that class is
     * initialized.
     */
    static boolean clientOnlyLoaded;

    @DataEnergisticsEntrypoint
    public static final class Plain implements DataEnergisticsPlugin {
        @Override
        public void register(DataEnergisticsRegistry registry) {
            registry.towerEnergyIntegrations().register(tower("plain"));
        }
    }

    /**
     * Runs only when every listed mod id is in the mod list; the first test lists both of these.
     */
    @DataEnergisticsEntrypoint(requiredMods = {"present", "also_present"})
    public static final class NeedsPresentMods implements DataEnergisticsPlugin {
        @Override
        public void register(DataEnergisticsRegistry registry) {
            registry.towerEnergyIntegrations().register(tower("present"));
        }
    }

    /**
     * Skipped because "absent" is not in the mod list, even though "present" is.
     */
    @DataEnergisticsEntrypoint(requiredMods = {"present", "absent"})
    public static final class NeedsAbsentMod implements DataEnergisticsPlugin {
        @Override
        public void register(DataEnergisticsRegistry registry) {
            registry.towerEnergyIntegrations().register(tower("absent"));
        }
    }

    @DataEnergisticsEntrypoint(clientOnly = true)
    public static final class ClientOnly implements DataEnergisticsPlugin {
        static {
            clientOnlyLoaded = true;
        }

        @Override
        public void register(DataEnergisticsRegistry registry) {
            registry.towerEnergyIntegrations().register(tower("client_only"));
        }
    }

    @DataEnergisticsEntrypoint(clientOnly = true)
    public static final class Toolbar implements DataEnergisticsClientPlugin {
        @Override
        public void register(DataEnergisticsClientRegistry registry) {
            var toolbar = registry.adaptivePatternProviderToolbar();
            // Registered in the order late (priority 20) then early (priority 10); the client test
            // expects early first, so the buttons are ordered by priority, not by registration.
            toolbar.register(Data_Energistics.id("late"), 20, context -> new AdaptivePatternProviderToolbarButton() { });
            toolbar.register(Data_Energistics.id("early"), 10, context -> new AdaptivePatternProviderToolbarButton() { });
            // Reusing an id throws IllegalArgumentException even when the priority differs.
            assertThrows(IllegalArgumentException.class, () -> toolbar.register(Data_Energistics.id("early"), 30,
                    context -> new AdaptivePatternProviderToolbarButton() { }));
        }
    }

    /**
     * Builds the scan entry the loader would record for a type annotated with
     * DataEnergisticsEntrypoint; the map holds only values written in the annotation, so an empty
     * map means all defaults.
     */
    private static ModFileScanData.AnnotationData found(Class<?> type, Map<String, Object> written) {
        return new ModFileScanData.AnnotationData(Type.getType(DataEnergisticsEntrypoint.class), ElementType.TYPE,
                Type.getType(type), type.getName(), written);
    }

    @Test
    void dedicatedServerRunsOnlyThePluginsItMayThenClosesTheRegistries() {
        var data = new ModFileScanData();
        data.getAnnotations().add(found(ClientOnly.class, Map.of("clientOnly", true)));
        data.getAnnotations().add(found(Plain.class, Map.of()));
        data.getAnnotations().add(found(NeedsAbsentMod.class, Map.of("requiredMods", List.of("present", "absent"))));
        data.getAnnotations().add(found(NeedsPresentMods.class, Map.of("requiredMods", List.of("present", "also_present"))));
        // Only "present" and "also_present" are loaded, which decides which of the requiredMods
        // plugins may run.
        ModList.of(List.of(new ModContainer("present", null), new ModContainer("also_present", null)), List.of(data));
        FMLEnvironment.dist = Dist.DEDICATED_SERVER;

        PluginEntrypoints.registerCommon(new FMLCommonSetupEvent());

        // Of the four scanned plugins, only plain and present register, in that order: ClientOnly
        // is refused on a dedicated server and NeedsAbsentMod lacks a mod.
        assertEquals(List.of(Data_Energistics.id("plain"), Data_Energistics.id("present")),
                PluginRegistries.COMMON.towerEnergy.all().stream().map(TowerEnergyEndpointIntegration::id).toList());
        assertFalse(clientOnlyLoaded, "a client-only plugin is not even loaded on a dedicated server");
        var late = PluginRegistries.COMMON.towerEnergyIntegrations();
        // Once common setup has finished, the registry is closed and a late register throws
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> late.register(tower("late")));
    }

    @Test
    void clientPluginsFillTheToolbarInButtonOrder() {
        var data = new ModFileScanData();
        data.getAnnotations().add(found(Toolbar.class, Map.of("clientOnly", true)));
        ModList.of(List.of(), List.of(data));
        // The dist is set to CLIENT so the clientOnly Toolbar plugin may run.
        FMLEnvironment.dist = Dist.CLIENT;

        PluginEntrypoints.registerClient(new FMLClientSetupEvent());

        assertEquals(List.of(Data_Energistics.id("early"), Data_Energistics.id("late")),
                ClientPluginRegistries.CLIENT.toolbarButtons().stream().map(ClientPluginRegistries.ToolbarButton::actionId).toList());
        var late = ClientPluginRegistries.CLIENT.adaptivePatternProviderToolbar();
        // Client registries close after setup just as the common ones do.
        assertThrows(IllegalStateException.class, () -> late.register(Data_Energistics.id("after"), 0,
                context -> new AdaptivePatternProviderToolbarButton() { }));
    }

    @Test
    void anIdIsTakenOnce() {
        // The label "test entry" names the kind of entry, and the identity function uses each
        // ResourceLocation as its own id.
        var registrations = new PluginRegistrations<ResourceLocation>("test entry", id -> id);
        registrations.register(Data_Energistics.id("one"));
        assertThrows(IllegalArgumentException.class, () -> registrations.register(Data_Energistics.id("one")));
        // The refused duplicate leaves exactly one entry in the list.
        assertEquals(List.of(Data_Energistics.id("one")), registrations.all());
    }

    private static TowerEnergyEndpointIntegration tower(String id) {
        return new TowerEnergyEndpointIntegration() {
            @Override
            public ResourceLocation id() {
                return Data_Energistics.id(id);
            }

            @Override
            public @Nullable IEnergyStorage resolve(TowerEnergyEndpointResolverContext context, BlockPos position, @Nullable Direction side) {
                return null;
            }
        };
    }

    private static ReusableInputRuleAdapter reusable(String id, boolean mayMatch, Optional<ReusableInputRule> rule) {
        return new ReusableInputRuleAdapter() {
            @Override
            public ResourceLocation id() {
                return Data_Energistics.id(id);
            }

            @Override
            public boolean mayMatch(IPatternDetails pattern, Optional<ResourceLocation> recipeId) {
                // Answers true only when the flag allows it and the pattern's recipe id is
                // data_energistics:hammering, which ties this adapter to the trinity resolver set
                // up in registriesAnswerInTheirOrder.
                return mayMatch && recipeId.equals(Optional.of(Data_Energistics.id("hammering")));
            }

            @Override
            public Optional<ReusableInputRule> resolve(ReusableInputContext context) {
                return rule;
            }
        };
    }

    private static DigitalSupplyInterfaceAdapter supply(String id, int priority) {
        return new DigitalSupplyInterfaceAdapter() {
            @Override
            public ResourceLocation id() {
                return Data_Energistics.id(id);
            }

            @Override
            public ObjectList<DigitalSupplyResourceDefinition> resources() {
                return ObjectList.of();
            }

            @Override
            public int priority() {
                return priority;
            }
        };
    }

    @Test
    void registriesAnswerInTheirOrder() {
        var registries = new PluginRegistries();
        // IPatternDetails has only one method that must be implemented, so a lambda gives a
        // pattern whose definition is a book.
        IPatternDetails pattern = () -> AEItemKey.of(Items.BOOK);
        var hammer = new ReusableInputRule(AEItemKey.of(Items.STRING));
        registries.trinityPatternRecipes().register(details -> Optional.empty());
        // The first resolver gives no id, so the lookup falls through to the second, which names
        // hammering.
        registries.trinityPatternRecipes().register(details -> Optional.of(Data_Energistics.id("hammering")));
        // gated would give a rule, but its mayMatch is false, so it is passed over.
        registries.reusableInputs().register(reusable("gated", false, Optional.of(new ReusableInputRule(AEItemKey.of(Items.BOOK)))));
        // none matches but resolves to empty, so the search goes on to hammer.
        registries.reusableInputs().register(reusable("none", true, Optional.empty()));
        registries.reusableInputs().register(reusable("hammer", true, Optional.of(hammer)));
        // Only hammer both matches and gives a rule, so its rule is the answer.
        assertEquals(Optional.of(hammer), registries.reusableRule(pattern, AEItemKey.of(Items.STRING)));

        for (var adapter : List.of(supply("low", -1), supply("first", 0), supply("high", 5), supply("second", 0))) {
            registries.digitalSupplyInterfaces().register(new DigitalSupplyInterfaceRegistration(adapter));
        }
        // Ordered by priority from highest down (5, 0, 0, -1); the two priority-0 adapters keep
        // their registration order, first before second.
        assertEquals(List.of("high", "first", "second", "low"),
                registries.digitalSupplyAdapters().stream().map(adapter -> adapter.id().getPath()).toList());
    }
}
