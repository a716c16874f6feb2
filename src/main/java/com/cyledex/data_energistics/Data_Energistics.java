/*
 * Boots the mod on both physical sides. The constructor runs once, when the loader builds the @Mod
 * class. It hands the mod event bus to each deferred register and subscribes handler objects to
 * the game bus. Everything else is queued as listeners that fire later in the loader's lifecycle:
 * payloads, capabilities, renderers, layers, particles, models, screens and HUD layers. Each of
 * those runs only once its own registration event arrives, after the registries it reads are
 * filled. Client-only wiring sits behind isClientSide() checks and a nested class, and optional
 * integrations sit behind loaded-mod checks. The static helpers at the end (id, isModLoaded,
 * isClientSide) are shared across the program.
 */
package com.cyledex.data_energistics;

import appeng.api.AECapabilities;
import appeng.api.implementations.items.IAEItemPowerStorage;
import appeng.api.parts.RegisterPartCapabilitiesEvent;
import appeng.core.definitions.AEBlockEntities;

import com.cyledex.data_energistics.api.registry.digitalsupply.AeKeyTypeRegistration;
import com.cyledex.data_energistics.client.event.ClientGameEventRegistrar;
import com.cyledex.data_energistics.client.hud.orbital.OrbitalControlHudLayer;
import com.cyledex.data_energistics.client.hud.weapon_platform.PlatformShieldHudLayer;
import com.cyledex.data_energistics.client.hud.weapon_platform.TacticalHudLayer;
import com.cyledex.data_energistics.client.input.ClientKeyActions;
import com.cyledex.data_energistics.client.key.AeKeyRenderers;
import com.cyledex.data_energistics.client.model.ClientItemModelPropertyRegistrar;
import com.cyledex.data_energistics.client.model.ClientModelRegistrar;
import com.cyledex.data_energistics.client.particle.RadixLossParticle;
import com.cyledex.data_energistics.client.particle.RailSteamParticle;
import com.cyledex.data_energistics.client.registry.ClientExtensionRegistrar;
import com.cyledex.data_energistics.client.registry.DEItemColors;
import com.cyledex.data_energistics.client.registry.DEShaders;
import com.cyledex.data_energistics.client.registry.adaptive.AdaptivePatternProviderToolbarFactories;
import com.cyledex.data_energistics.client.render.blockentity.DataDistributionTowerRenderer;
import com.cyledex.data_energistics.client.render.blockentity.DataExtractorRenderer;
import com.cyledex.data_energistics.client.render.domain.DomainRenderCache;
import com.cyledex.data_energistics.client.render.item.crossbow.CrossbowModelLoader;
import com.cyledex.data_energistics.client.render.item.lightsaber.OrbitingLightSaberRenderer;
import com.cyledex.data_energistics.client.render.item.sanctifier.SanctifierHandLayer;
import com.cyledex.data_energistics.client.render.item.sanctifier.model.SanctifierModelLoader;
import com.cyledex.data_energistics.client.render.overlay.PlatformDomainRenderer;
import com.cyledex.data_energistics.client.render.overlay.PlatformOreRenderer;
import com.cyledex.data_energistics.client.render.research.ResearchStationRenderer;
import com.cyledex.data_energistics.client.render.blockentity.DataSanctumRenderer;
import com.cyledex.data_energistics.client.render.blockentity.DataSanctumReturnPortalRenderer;
import com.cyledex.data_energistics.client.render.entity.DataNukeRenderer;
import com.cyledex.data_energistics.client.render.entity.OrbitalAnnihilatorRenderer;
import com.cyledex.data_energistics.client.render.entity.FloatingGunProjectileRenderer;
import com.cyledex.data_energistics.client.render.entity.MatterConvergingBoltRenderer;
import com.cyledex.data_energistics.client.render.entity.ThrownLightSaberRenderer;
import com.cyledex.data_energistics.client.render.item.sanctifier.SanctifierBladeRenderer;
import com.cyledex.data_energistics.client.render.tooltip.DigitalStorageDepotClientTooltipComponent;
import com.cyledex.data_energistics.client.screen.ClientScreenRegistrar;
import com.cyledex.data_energistics.client.weapon.platform.FloatingGunRenderer;
import com.cyledex.data_energistics.client.weapon.platform.PlatformFlightMiningClient;
import com.cyledex.data_energistics.common.block.sanctum.DataSanctumBlock;
import com.cyledex.data_energistics.common.block.tower.DataDistributionTowerBlock;
import com.cyledex.data_energistics.common.blockentity.sanctum.DataSanctumBlockEntity;
import com.cyledex.data_energistics.common.blockentity.tower.DataDistributionTowerBlockEntity;
import com.cyledex.data_energistics.common.data.DEAE2Keys;
import com.cyledex.data_energistics.common.data.DEAttachments;
import com.cyledex.data_energistics.common.data.DEBlockEntities;
import com.cyledex.data_energistics.common.data.DEBlocks;
import com.cyledex.data_energistics.common.data.DECreativeTabs;
import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.data.DEEntities;
import com.cyledex.data_energistics.common.data.DEFluids;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.data.DEMenus;
import com.cyledex.data_energistics.common.data.DEMobEffects;
import com.cyledex.data_energistics.common.data.DEParticles;
import com.cyledex.data_energistics.common.data.DERecipes;
import com.cyledex.data_energistics.common.data.DEStorageCells;
import com.cyledex.data_energistics.common.effect.ChromaticGlow;
import com.cyledex.data_energistics.common.effect.RadixStasisAiLogic;
import com.cyledex.data_energistics.common.effect.WeaponBurn;
import com.cyledex.data_energistics.common.effect.reboot.RadixReboot;
import com.cyledex.data_energistics.common.input.KeyActions;
import com.cyledex.data_energistics.common.item.depot.DigitalStorageDepotBlockItem;
import com.cyledex.data_energistics.common.item.depot.DigitalStorageDepotFluidHandlerItem;
import com.cyledex.data_energistics.common.item.depot.DigitalStorageDepotTooltipComponent;
import com.cyledex.data_energistics.common.item.powered.PoweredItemEnergyStorage;
import com.cyledex.data_energistics.common.network.packets.action.CannonChargePayload;
import com.cyledex.data_energistics.common.network.packets.action.ChromaticGlowPayload;
import com.cyledex.data_energistics.common.network.packets.action.DigitalStorageDepotBucketModePayload;
import com.cyledex.data_energistics.common.network.packets.action.DigitalStorageDepotScrollPayload;
import com.cyledex.data_energistics.common.network.packets.action.MatterConvergingCrossbowModePayload;
import com.cyledex.data_energistics.common.network.packets.action.RailChainPayload;
import com.cyledex.data_energistics.common.network.packets.anvil.DigitalAnvilActionPayload;
import com.cyledex.data_energistics.common.network.packets.anvil.DigitalAnvilSnapshotPayload;
import com.cyledex.data_energistics.common.network.packets.crafting.tree.action.CraftingPlanTreeActionPayload;
import com.cyledex.data_energistics.common.network.packets.crafting.tree.protocol.CraftingPlanGraphPayload;
import com.cyledex.data_energistics.common.network.packets.input.KeyStatePayload;
import com.cyledex.data_energistics.common.network.packets.meteorite.DataMeteoriteCompassRequestPayload;
import com.cyledex.data_energistics.common.network.packets.meteorite.DataMeteoriteCompassResponsePayload;
import com.cyledex.data_energistics.common.network.packets.orbital.control.OrbitalControlConsoleOpenPayload;
import com.cyledex.data_energistics.common.network.packets.orbital.control.OrbitalControlHudSnapshotPayload;
import com.cyledex.data_energistics.common.network.packets.orbital.control.OrbitalControlOpenPayload;
import com.cyledex.data_energistics.common.network.packets.orbital.map.OrbitalTacticalMapRequestPayload;
import com.cyledex.data_energistics.common.network.packets.orbital.map.OrbitalTacticalMapResponsePayload;
import com.cyledex.data_energistics.common.network.packets.orbital.projection.OrbitalProjectionVisualsPayload;
import com.cyledex.data_energistics.common.network.packets.orbital.visual.OrbitalAttackVisualsPayload;
import com.cyledex.data_energistics.common.network.packets.patternencoding.PatternEncodingPreferencesAckPayload;
import com.cyledex.data_energistics.common.network.packets.patternencoding.PatternEncodingPreferencesSyncPayload;
import com.cyledex.data_energistics.common.network.packets.patternencoding.PatternUploadSucceededPayload;
import com.cyledex.data_energistics.common.network.packets.research.ResearchActionPayload;
import com.cyledex.data_energistics.common.network.packets.research.ResearchMaterialFavoritesPayload;
import com.cyledex.data_energistics.common.network.packets.research.ResearchSnapshotPayload;
import com.cyledex.data_energistics.common.network.packets.sanctifier.SanctifierCarryPayload;
import com.cyledex.data_energistics.common.network.packets.terminal.TerminalNavigationPayload;
import com.cyledex.data_energistics.common.network.packets.terminal.TerminalPickBlockPayload;
import com.cyledex.data_energistics.common.network.packets.terminal.TerminalPickBlockStatePayload;
import com.cyledex.data_energistics.common.network.packets.terminal.TerminalRequestPayload;
import com.cyledex.data_energistics.common.network.packets.terminal.TerminalRestockStatePayload;
import com.cyledex.data_energistics.common.network.packets.terminal.TerminalSnapshotPayload;
import com.cyledex.data_energistics.common.network.packets.tower.DataDistributionTowerTargetsPayload;
import com.cyledex.data_energistics.common.network.packets.trinity.TrinityHostedActionResponsePayload;
import com.cyledex.data_energistics.common.network.packets.trinity.TrinityHostedAutoBuildPayload;
import com.cyledex.data_energistics.common.network.packets.trinity.TrinityHostedPatternMigrationPayload;
import com.cyledex.data_energistics.common.network.packets.trinity.TrinityHostedPatternQuickMovePayload;
import com.cyledex.data_energistics.common.network.packets.trinity.TrinityHostedPatternSlotPayload;
import com.cyledex.data_energistics.common.network.packets.trinity.TrinityHostedPriorityPayload;
import com.cyledex.data_energistics.common.network.packets.trinity.TrinityOpenCpuStatusPayload;
import com.cyledex.data_energistics.common.network.packets.trinity.TrinityRefundPatternsPayload;
import com.cyledex.data_energistics.common.network.packets.trinity.TrinityRefundRetainedItemsPayload;
import com.cyledex.data_energistics.common.network.packets.trinity.crafting.progress.TrinityCraftConfirmPlanningProgressPayload;
import com.cyledex.data_energistics.common.network.packets.trinity.crafting.protocol.TrinityCraftConfirmCyclePayload;
import com.cyledex.data_energistics.common.network.packets.trinity.crafting.protocol.TrinityCraftingStatusPayload;
import com.cyledex.data_energistics.common.network.packets.ui.HostUiRequestPayload;
import com.cyledex.data_energistics.common.network.packets.ui.HostUiResponsePayload;
import com.cyledex.data_energistics.common.orbital.control.ui.OrbitalControlPlayerMenu;
import com.cyledex.data_energistics.common.part.patternprovider.AdaptivePatternProviderPart;
import com.cyledex.data_energistics.common.part.sanctum.DataSanctumInterfacePart;
import com.cyledex.data_energistics.common.item.powered.sanctifier.SanctifierCarrySync;
import com.cyledex.data_energistics.common.item.powered.sanctifier.SanctifierCombat;
import com.cyledex.data_energistics.common.plugin.PluginEntrypoints;
import com.cyledex.data_energistics.common.recipe.RecipeReloadEpoch;
import com.cyledex.data_energistics.common.recipe.incineration.IncinerationTransformLogic;
import com.cyledex.data_energistics.common.research.ResearchCommands;
import com.cyledex.data_energistics.common.research.lifecycle.ResearchEvents;
import com.cyledex.data_energistics.common.research.lifecycle.ResearchRegistrationEvents;
import com.cyledex.data_energistics.common.weapon.platform.ability.PlatformFlightMining;
import com.cyledex.data_energistics.common.weapon.platform.ability.PlatformSuffocationProtection;
import com.cyledex.data_energistics.common.weapon.platform.combat.GunImpactEffects;
import com.cyledex.data_energistics.common.weapon.platform.combat.PlasmaArcTicker;
import com.cyledex.data_energistics.common.weapon.platform.domain.DomainEvents;
import com.cyledex.data_energistics.common.terminal.player.session.TerminalSessions;
import com.cyledex.data_energistics.common.weapon.platform.flight.FlightPathScheduler;
import com.cyledex.data_energistics.common.weapon.platform.prospecting.OreSectionCache;
import com.cyledex.data_energistics.common.weapon.platform.retention.PlatformInventoryRetention;
import com.cyledex.data_energistics.common.weapon.platform.runtime.WeaponPlatformTicker;
import com.cyledex.data_energistics.common.weapon.platform.shield.PlatformShield;
import com.cyledex.data_energistics.common.weapon.platform.ui.WeaponPlatformMenu;
import com.cyledex.data_energistics.configuration.DataProductionConfig;
import com.cyledex.data_energistics.configuration.client.ConfigurationClientRegistrar;
import com.cyledex.data_energistics.integration.MOD;
import com.cyledex.data_energistics.integration.ae.advancedae.upgrades.AdvancedAeUpgradeRegistration;
import com.cyledex.data_energistics.integration.ae.ae2cs.upgrades.Ae2CrystalScienceUpgradeRegistration;
import com.cyledex.data_energistics.integration.ae.appflux.upgrades.AppliedFluxUpgradeRegistration;
import com.cyledex.data_energistics.integration.ae.appliedcreate.upgrades.AppliedCreateUpgradeRegistration;
import com.cyledex.data_energistics.integration.ae.extendedae.upgrades.ExtendedAeUpgradeRegistration;
import com.cyledex.data_energistics.integration.ae.extendedaeplus.upgrades.ExtendedAePlusUpgradeRegistration;
import com.cyledex.data_energistics.integration.ae.megacells.upgrades.MegaCellsUpgradeRegistration;
import com.cyledex.data_energistics.integration.ae.neoecoae.upgrades.NeoEcoAeUpgradeRegistration;
import com.cyledex.data_energistics.integration.library.curios.equipment.CuriosInventoryRetention;
import com.cyledex.data_energistics.integration.library.curios.equipment.client.CuriosWeaponPlatformRenderer;
import com.cyledex.data_energistics.integration.magic.astral.AstralSorceryRegistration;
import com.cyledex.data_energistics.integration.magic.goety.digitalsupply.GoetyDataExtractorEvents;
import com.cyledex.data_energistics.integration.magic.goety.digitalsupply.GoetySoulKey;
import com.cyledex.data_energistics.integration.map.ftbchunks.client.FtbChunksOrbitalAdapter;
import com.cyledex.data_energistics.integration.map.xaero.client.XaeroWorldMapOrbitalAdapter;
import com.cyledex.data_energistics.util.LogPairs;
import com.cyledex.data_energistics.util.input.SyncedKeyMapping;
import com.cyledex.data_energistics.util.input.SyncedKeyMappings;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.FallingBlockRenderer;
import net.minecraft.client.renderer.entity.layers.PlayerItemInHandLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.jspecify.annotations.NullMarked;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common entry point, constructed by NeoForge on both sides. It wires every register and listener
 * of the mod to the mod bus and the game bus.
 */
@NullMarked
@Mod(Data_Energistics.MOD_ID)
public final class Data_Energistics {
    static final String MOD_ID = "data_energistics";
    /**
     * Public, so classes across the mod log under the one logger named after MOD_ID.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Everything added to modEventBus here runs later, in lifecycle order, while handlers given to
     * NeoForge.EVENT_BUS receive game events once the game is running. Nothing in this body may
     * call .get() on a deferred entry, because the registries are not filled yet.
     */
    public Data_Energistics(IEventBus modEventBus, ModContainer container) {
        // One start-up line per launch; its partner is logged when the server stops.
        var pair = LogPairs.STARTUP_SHUTDOWN_LOG_PAIRS[ThreadLocalRandom.current().nextInt(LogPairs.STARTUP_SHUTDOWN_LOG_PAIRS.length)];
        // nextInt(length) picks an index from 0 to length - 1; with four pairs, for example, one
        // of indexes 0 to 3. Each entry is read at [0] now and at [1] later, so every entry must
        // hold at least two strings.
        LOGGER.info(pair[0]);
        // The lambda keeps the chosen pair and fires on every ServerStoppedEvent. A client that
        // opens and closes several integrated worlds in one session logs the same closing line
        // each time.
        NeoForge.EVENT_BUS.addListener(ServerStoppedEvent.class, event -> LOGGER.info(pair[1]));

        // Each DE* register call attaches a deferred register to the mod bus. Its entries are
        // created when the loader fires the registry events, which is why every .get() in this
        // class sits inside a listener that runs after those events.
        DEParticles.register(modEventBus);
        DEFluids.register(modEventBus);
        DEItems.register(modEventBus);
        DEBlocks.register(modEventBus);
        DEBlockEntities.register(modEventBus);
        DECreativeTabs.register(modEventBus);
        DEDataComponents.register(modEventBus);
        DEEntities.register(modEventBus);
        DEAttachments.register(modEventBus);
        DEMobEffects.register(modEventBus);
        DEMenus.register(modEventBus);
        // register(Object) subscribes the instance's annotated handler methods. That single
        // instance, and any state it keeps, lasts for the whole game session.
        NeoForge.EVENT_BUS.register(new ResearchEvents());
        NeoForge.EVENT_BUS.register(new TerminalSessions());
        DERecipes.register(modEventBus);
        // The method reference's parameter type tells the bus which event to deliver. It is on the
        // game bus, so it takes part in every server resource reload, not only the first one.
        NeoForge.EVENT_BUS.addListener(RecipeReloadEpoch::onAddReloadListeners);
        NeoForge.EVENT_BUS.register(new IncinerationTransformLogic());
        // RegisterCommandsEvent fires whenever the server builds its command tree, so
        // ResearchCommands.register can run more than once in one session.
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, ResearchCommands::register);
        // A direct call, not a listener, so it runs during construction. The optional key type
        // added to DEAE2Keys.REGISTRY further down comes after this call.
        DEAE2Keys.register();
        // DEPayloads is still left out (8 of the payloads it names are absent); until it compiles, the payloads that
        // exist are registered here as it registers them: same version label, same direction, its order.
        modEventBus.addListener(Data_Energistics::registerPayloadsMeanwhile);
        // Checked during construction; CuriosInventoryRetention is only instantiated, and so only
        // loaded, when the mod is present.
        if (MOD.CURIOS.isLoaded()) {
            // While the weapon platform keeps a player's inventory through death, Curios keeps every curio too.
            NeoForge.EVENT_BUS.register(new CuriosInventoryRetention());
        }
        // Checked before GoetySoulKey and GoetyDataExtractorEvents are referenced, so without that
        // mod loaded neither class is ever used.
        if (isModLoaded("goety")) {
            // Soul energy from data extractor kills with Goety swords, held in the network under its own key type.
            DEAE2Keys.REGISTRY.register(new AeKeyTypeRegistration(GoetySoulKey.TYPE));
            // Uses the same game bus as the other handlers; the event type comes from
            // onDataExtractorKill's parameter.
            NeoForge.EVENT_BUS.addListener(GoetyDataExtractorEvents::onDataExtractorKill);
        }
        // CommonCapabilityRegistrar is still left out (17 of the block entity types it names are absent); until it compiles,
        // its lines whose block entity, block, item or part is in the build are registered here as it registers them.
        modEventBus.addListener(Data_Energistics::registerCapabilitiesMeanwhile);
        // AE2's RegisterPartCapabilitiesEvent is a separate mod-bus event, for providers keyed by
        // part class rather than by block entity type.
        modEventBus.addListener(Data_Energistics::registerPartCapabilitiesMeanwhile);

        // Orbital control opens as the player's own UI.
        modEventBus.addListener(FMLCommonSetupEvent.class, event -> OrbitalControlPlayerMenu.register());

        // Built-in research nodes of every group, posted at common setup.
        modEventBus.register(new ResearchRegistrationEvents());
        // Weapon platform: the window's menu and sync accessor, its remote calls and the domain's, once per side.
        WeaponPlatformMenu.register();
        // Weapon platform and its combat: the per-tick runtime, the stasis domain, the shield, abilities, shots' effects.
        NeoForge.EVENT_BUS.register(new WeaponPlatformTicker());
        NeoForge.EVENT_BUS.register(new DomainEvents());
        NeoForge.EVENT_BUS.register(new PlatformShield());
        NeoForge.EVENT_BUS.register(new PlatformFlightMining());
        NeoForge.EVENT_BUS.register(new PlatformSuffocationProtection());
        NeoForge.EVENT_BUS.register(new PlasmaArcTicker());
        NeoForge.EVENT_BUS.register(new GunImpactEffects());
        // Registered on both sides. The CuriosInventoryRetention handler added above applies only
        // when that mod is loaded.
        NeoForge.EVENT_BUS.register(new PlatformInventoryRetention());
        // Effects: chromatic glow sync, radix stasis's AI freeze, radix reboot, weapon burn.
        NeoForge.EVENT_BUS.register(new ChromaticGlow());
        NeoForge.EVENT_BUS.register(new RadixStasisAiLogic());
        NeoForge.EVENT_BUS.register(new RadixReboot());
        NeoForge.EVENT_BUS.register(new WeaponBurn());
        // Weapon platform: floating-gun path searches share one node budget per server tick.
        NeoForge.EVENT_BUS.register(new FlightPathScheduler());
        // Prospecting: ore sections are scanned on the server tick, at most 64 a tick.
        NeoForge.EVENT_BUS.register(new OreSectionCache());
        // Sanctifier: charge upkeep, kill rewards and the erased player's spectator respawn; carry flags to trackers.
        NeoForge.EVENT_BUS.register(new SanctifierCombat());
        // Registered right after SanctifierCombat, on the same bus.
        NeoForge.EVENT_BUS.register(new SanctifierCarrySync());

        // Plugins (@DataEnergisticsEntrypoint) register at common setup, client plugins at client setup.
        modEventBus.addListener(PluginEntrypoints::registerCommon);
        // AE2 opens the portable digital storage cells through the mod's cell handler.
        modEventBus.addListener(FMLCommonSetupEvent.class, event -> DEStorageCells.register());
        // The rule table reads the config once the plugins' data-production resources are in.
        DataProductionConfig.register();
        // The event this listens for is taken from loadRuleTable's parameter type.
        modEventBus.addListener(DataProductionConfig::loadRuleTable);
        // The mod's upgrade cards join the AE add-ons' machines, and their cards the mod's, each behind its mod check.
        modEventBus.addListener(FMLCommonSetupEvent.class, event -> registerUpgradeCards());
        // A physical-side test. A dedicated server skips the whole block, so none of the client
        // classes below are ever referenced there.
        if (isClientSide()) {
            // Client plugins are registered only on the physical client, the counterpart of the
            // common plugin registration above.
            modEventBus.addListener(PluginEntrypoints::registerClient);
            // The mod's core shaders load with the client's resources.
            modEventBus.addListener(RegisterShadersEvent.class, event -> {
                try {
                    DEShaders.register(event);
                } catch (IOException failure) {
                    // The UncheckedIOException leaves the listener with the original IOException
                    // as its cause, so a shader that fails to load stops the loading process
                    // instead of being skipped.
                    throw new UncheckedIOException(failure);
                }
            });
            // ClientRendererRegistrar registers the entity and block entity renderers once it is in the build; until then
            // the common start registers those of its renderers that are in the build.
            modEventBus.addListener(EntityRenderersEvent.RegisterRenderers.class, event -> {
                // Each constructor reference is a factory the game calls later with a renderer
                // context. No renderer is built at this point.
                event.registerEntityRenderer(DEEntities.FLOATING_GUN_FLIGHT.get(), FloatingGunRenderer::new);
                event.registerEntityRenderer(DEEntities.FLOATING_GUN_PROJECTILE.get(), FloatingGunProjectileRenderer::new);
                event.registerEntityRenderer(DEEntities.ORBITING_LIGHT_SABER.get(), OrbitingLightSaberRenderer::new);
                event.registerEntityRenderer(DEEntities.SANCTIFIER_BLADE.get(), SanctifierBladeRenderer::new);
                event.registerEntityRenderer(DEEntities.MATTER_CONVERGING_BOLT.get(), MatterConvergingBoltRenderer::new);
                event.registerEntityRenderer(DEEntities.THROWN_LIGHT_SABER.get(), ThrownLightSaberRenderer::new);
                // Block entity renderers are registered through the same event, interleaved with
                // entity renderers. Their relative order does not matter.
                event.registerBlockEntityRenderer(DEBlockEntities.DATA_EXTRACTOR_BLOCK_ENTITY.get(), DataExtractorRenderer::new);
                event.registerBlockEntityRenderer(DEBlockEntities.DATA_DISTRIBUTION_TOWER_BLOCK_ENTITY.get(), DataDistributionTowerRenderer::new);
                event.registerBlockEntityRenderer(DEBlockEntities.RESEARCH_STATION.get(), ResearchStationRenderer::new);
                event.registerEntityRenderer(DEEntities.DATA_NUKE_PRIMED.get(), DataNukeRenderer::new);
                event.registerEntityRenderer(DEEntities.ORBITAL_ANNIHILATOR_PROJECTILE.get(), OrbitalAnnihilatorRenderer::new);
                event.registerBlockEntityRenderer(DEBlockEntities.DATA_SANCTUM_BLOCK_ENTITY.get(), DataSanctumRenderer::new);
                event.registerBlockEntityRenderer(DEBlockEntities.DATA_SANCTUM_RETURN_PORTAL_BLOCK_ENTITY.get(), DataSanctumReturnPortalRenderer::new);
                // The vanilla FallingBlockRenderer draws the falling digital anvil entity, so that
                // entity needs no renderer class of its own.
                event.registerEntityRenderer(DEEntities.FALLING_DIGITAL_ANVIL.get(), FallingBlockRenderer::new);
            });
            modEventBus.addListener(EntityRenderersEvent.AddLayers.class, ClientLayersMeanwhile::addLayers);
            // Adds the remaining client listeners to the same mod bus.
            registerClientMeanwhile(modEventBus);
            // DataEnergisticsClient registers the screens once it is in the build; until then the common start does.
            modEventBus.addListener(ClientScreenRegistrar::register);
            // The client's own mining speed while the platform flies.
            NeoForge.EVENT_BUS.register(new PlatformFlightMiningClient());
            // As DataEnergisticsClient's client setup does.
            modEventBus.addListener(FMLClientSetupEvent.class, event -> DEStorageCells.registerClientModels());
            // As DataEnergisticsClient.onRegisterClientTooltipComponents does.
            modEventBus.addListener(RegisterClientTooltipComponentFactoriesEvent.class,
                    event -> event.register(DigitalStorageDepotTooltipComponent.class, DigitalStorageDepotClientTooltipComponent::new));
        }

        // The synced keys' server actions (platform, rally, prospecting, domain, orbital, depot bucket, crossbow modes).
        modEventBus.addListener(KeyActions::register);
        // Creates every synced key mapping, then posts SyncedKeyMappingEvent for their listeners.
        SyncedKeyMappings.init();
        // A second client-only block. It comes after SyncedKeyMappings.init(), so the key mappings
        // exist before the client listeners below are queued.
        if (isClientSide()) {
            // The client start (DataEnergisticsClient) makes this call at client setup; it is not in the build yet.
            modEventBus.addListener(FMLClientSetupEvent.class, event -> event.enqueueWork(ClientGameEventRegistrar::register));
            // Also deferred with enqueueWork, like the line above.
            modEventBus.addListener(FMLClientSetupEvent.class, event -> event.enqueueWork(ClientItemModelPropertyRegistrar::register));
            // As DataEnergisticsClient.onRegisterGuiLayers does: the tactical HUD above all, the shield bar above food, then the
            // orbital control HUD.
            modEventBus.addListener(RegisterGuiLayersEvent.class, event -> {
                // The three layers are registered in this fixed order; each register call chooses
                // its own position among the vanilla layers.
                TacticalHudLayer.register(event);
                PlatformShieldHudLayer.register(event);
                OrbitalControlHudLayer.register(event);
            });
            // As DataEnergisticsClient does: the map mods' maps as tactical maps.
            modEventBus.addListener(FMLClientSetupEvent.class, event -> {
                // Checked when client setup fires, not during construction, and each adapter class
                // is touched only when its map mod is loaded.
                if (MOD.XAERO_WORLD_MAP.isLoaded()) {
                    XaeroWorldMapOrbitalAdapter.register();
                }
                if (MOD.FTB_CHUNKS.isLoaded()) {
                    FtbChunksOrbitalAdapter.register();
                }
            });
            // As DataEnergisticsClient's client setup does: the worn platform is drawn in Curios' head slot.
            if (MOD.CURIOS.isLoaded()) {
                // The Curios check runs during construction, so without that mod the listener is
                // never added. When it is added, the renderer is registered on the main thread
                // through enqueueWork.
                modEventBus.addListener(FMLClientSetupEvent.class, event -> event.enqueueWork(CuriosWeaponPlatformRenderer::register));
            }
        }
    }

    /**
     * The listener for RegisterPayloadHandlersEvent. playToServer declares a payload the client
     * sends and the server handles; playToClient declares the reverse. Each call pairs a type id
     * with the STREAM_CODEC that writes and reads it and the handle method the receiving side
     * runs.
     */
    private static void registerPayloadsMeanwhile(RegisterPayloadHandlersEvent event) {
        // Every payload below is registered under this one version label. NeoForge compares the
        // label between client and server when the connection is negotiated, so both ends must
        // register the same label.
        PayloadRegistrar registrar = event.registrar("26.10.27");
        // Sent by the client whenever a synced key changes state; the server reads it for the key
        // actions added by KeyActions.register.
        registrar.playToServer(KeyStatePayload.TYPE, KeyStatePayload.STREAM_CODEC, KeyStatePayload::handle);
        registrar.playToClient(SanctifierCarryPayload.TYPE, SanctifierCarryPayload.STREAM_CODEC, SanctifierCarryPayload::handle);
        // Terminal traffic: requests and pick-block go to the server, while pick-block state,
        // restock state, snapshots and navigation go back to the client. Each direction must match
        // where its handler runs, or the receiving side cannot decode it.
        registrar.playToServer(TerminalRequestPayload.TYPE, TerminalRequestPayload.STREAM_CODEC, TerminalRequestPayload::handle);
        registrar.playToServer(TerminalPickBlockPayload.TYPE, TerminalPickBlockPayload.STREAM_CODEC, TerminalPickBlockPayload::handle);
        registrar.playToClient(TerminalPickBlockStatePayload.TYPE, TerminalPickBlockStatePayload.STREAM_CODEC, TerminalPickBlockStatePayload::handle);
        registrar.playToClient(TerminalRestockStatePayload.TYPE, TerminalRestockStatePayload.STREAM_CODEC, TerminalRestockStatePayload::handle);
        registrar.playToClient(TerminalSnapshotPayload.TYPE, TerminalSnapshotPayload.STREAM_CODEC, TerminalSnapshotPayload::handle);
        registrar.playToClient(TerminalNavigationPayload.TYPE, TerminalNavigationPayload.STREAM_CODEC, TerminalNavigationPayload::handle);
        // The digital anvil works as a pair: the client sends actions, and the server answers with
        // snapshots.
        registrar.playToServer(DigitalAnvilActionPayload.TYPE, DigitalAnvilActionPayload.STREAM_CODEC, DigitalAnvilActionPayload::handle);
        registrar.playToClient(DigitalAnvilSnapshotPayload.TYPE, DigitalAnvilSnapshotPayload.STREAM_CODEC, DigitalAnvilSnapshotPayload::handle);
        // Research works the same way: one action payload to the server, snapshot and favourites
        // payloads back to the client.
        registrar.playToServer(ResearchActionPayload.TYPE, ResearchActionPayload.STREAM_CODEC, ResearchActionPayload::handle);
        registrar.playToClient(ResearchSnapshotPayload.TYPE, ResearchSnapshotPayload.STREAM_CODEC, ResearchSnapshotPayload::handle);
        registrar.playToClient(ResearchMaterialFavoritesPayload.TYPE, ResearchMaterialFavoritesPayload.STREAM_CODEC, ResearchMaterialFavoritesPayload::handle);
        // Cannon charge goes up from the client, while the rail chain and chromatic glow effects
        // are pushed down to clients.
        registrar.playToServer(CannonChargePayload.TYPE, CannonChargePayload.STREAM_CODEC, CannonChargePayload::handle);
        registrar.playToClient(RailChainPayload.TYPE, RailChainPayload.STREAM_CODEC, RailChainPayload::handle);
        registrar.playToClient(ChromaticGlowPayload.TYPE, ChromaticGlowPayload.STREAM_CODEC, ChromaticGlowPayload::handle);
        // Crafting status, the plan graph and confirm-cycle data go to the client, and plan tree
        // actions go to the server.
        registrar.playToClient(TrinityCraftingStatusPayload.TYPE, TrinityCraftingStatusPayload.STREAM_CODEC, TrinityCraftingStatusPayload::handle);
        registrar.playToClient(CraftingPlanGraphPayload.TYPE, CraftingPlanGraphPayload.STREAM_CODEC, CraftingPlanGraphPayload::handle);
        registrar.playToServer(CraftingPlanTreeActionPayload.TYPE, CraftingPlanTreeActionPayload.STREAM_CODEC, CraftingPlanTreeActionPayload::handle);
        // Pattern-encoding preferences go up through the sync payload and are confirmed by the ack
        // payload coming back down.
        registrar.playToServer(PatternEncodingPreferencesSyncPayload.TYPE, PatternEncodingPreferencesSyncPayload.STREAM_CODEC, PatternEncodingPreferencesSyncPayload::handle);
        registrar.playToClient(PatternEncodingPreferencesAckPayload.TYPE, PatternEncodingPreferencesAckPayload.STREAM_CODEC, PatternEncodingPreferencesAckPayload::handle);
        registrar.playToClient(PatternUploadSucceededPayload.TYPE, PatternUploadSucceededPayload.STREAM_CODEC, PatternUploadSucceededPayload::handle);
        registrar.playToClient(DataDistributionTowerTargetsPayload.TYPE, DataDistributionTowerTargetsPayload.STREAM_CODEC, DataDistributionTowerTargetsPayload::handle);
        registrar.playToClient(TrinityCraftConfirmCyclePayload.TYPE, TrinityCraftConfirmCyclePayload.STREAM_CODEC, TrinityCraftConfirmCyclePayload::handle);
        registrar.playToClient(TrinityCraftConfirmPlanningProgressPayload.TYPE, TrinityCraftConfirmPlanningProgressPayload.STREAM_CODEC, TrinityCraftConfirmPlanningProgressPayload::handle);
        // Mode and scroll changes for held items are client inputs, so all three go to the server.
        registrar.playToServer(MatterConvergingCrossbowModePayload.TYPE, MatterConvergingCrossbowModePayload.STREAM_CODEC, MatterConvergingCrossbowModePayload::handle);
        registrar.playToServer(DigitalStorageDepotScrollPayload.TYPE, DigitalStorageDepotScrollPayload.STREAM_CODEC, DigitalStorageDepotScrollPayload::handle);
        registrar.playToServer(DigitalStorageDepotBucketModePayload.TYPE, DigitalStorageDepotBucketModePayload.STREAM_CODEC, DigitalStorageDepotBucketModePayload::handle);
        // The host UI request and response form a pair. The server answers each request with a
        // response, so both halves must be registered under the same label.
        registrar.playToServer(HostUiRequestPayload.TYPE, HostUiRequestPayload.STREAM_CODEC, HostUiRequestPayload::handle);
        registrar.playToClient(HostUiResponsePayload.TYPE, HostUiResponsePayload.STREAM_CODEC, HostUiResponsePayload::handle);
        // Every hosted Trinity operation goes to the server; the shared response payload at the
        // end of this group reports back to the client.
        registrar.playToServer(TrinityHostedAutoBuildPayload.TYPE, TrinityHostedAutoBuildPayload.STREAM_CODEC, TrinityHostedAutoBuildPayload::handle);
        registrar.playToServer(TrinityHostedPriorityPayload.TYPE, TrinityHostedPriorityPayload.STREAM_CODEC, TrinityHostedPriorityPayload::handle);
        registrar.playToServer(TrinityHostedPatternSlotPayload.TYPE, TrinityHostedPatternSlotPayload.STREAM_CODEC, TrinityHostedPatternSlotPayload::handle);
        registrar.playToServer(TrinityHostedPatternQuickMovePayload.TYPE, TrinityHostedPatternQuickMovePayload.STREAM_CODEC, TrinityHostedPatternQuickMovePayload::handle);
        registrar.playToServer(TrinityHostedPatternMigrationPayload.TYPE, TrinityHostedPatternMigrationPayload.STREAM_CODEC, TrinityHostedPatternMigrationPayload::handle);
        registrar.playToServer(TrinityRefundPatternsPayload.TYPE, TrinityRefundPatternsPayload.STREAM_CODEC, TrinityRefundPatternsPayload::handle);
        registrar.playToServer(TrinityRefundRetainedItemsPayload.TYPE, TrinityRefundRetainedItemsPayload.STREAM_CODEC, TrinityRefundRetainedItemsPayload::handle);
        registrar.playToServer(TrinityOpenCpuStatusPayload.TYPE, TrinityOpenCpuStatusPayload.STREAM_CODEC, TrinityOpenCpuStatusPayload::handle);
        registrar.playToClient(TrinityHostedActionResponsePayload.TYPE, TrinityHostedActionResponsePayload.STREAM_CODEC, TrinityHostedActionResponsePayload::handle);
        // Another request/response pair: the compass asks the server and receives the answer on
        // the client.
        registrar.playToServer(DataMeteoriteCompassRequestPayload.TYPE, DataMeteoriteCompassRequestPayload.STREAM_CODEC, DataMeteoriteCompassRequestPayload::handle);
        registrar.playToClient(DataMeteoriteCompassResponsePayload.TYPE, DataMeteoriteCompassResponsePayload.STREAM_CODEC, DataMeteoriteCompassResponsePayload::handle);
        // Orbital traffic: the HUD snapshot and visual payloads go to the client, and opening the
        // console or control and requesting the tactical map go to the server.
        registrar.playToClient(OrbitalControlHudSnapshotPayload.TYPE, OrbitalControlHudSnapshotPayload.STREAM_CODEC, OrbitalControlHudSnapshotPayload::handle);
        registrar.playToServer(OrbitalControlOpenPayload.TYPE, OrbitalControlOpenPayload.STREAM_CODEC, OrbitalControlOpenPayload::handle);
        registrar.playToServer(OrbitalControlConsoleOpenPayload.TYPE, OrbitalControlConsoleOpenPayload.STREAM_CODEC, OrbitalControlConsoleOpenPayload::handle);
        registrar.playToServer(OrbitalTacticalMapRequestPayload.TYPE, OrbitalTacticalMapRequestPayload.STREAM_CODEC, OrbitalTacticalMapRequestPayload::handle);
        // Answers the map request sent with the payload above it.
        registrar.playToClient(OrbitalTacticalMapResponsePayload.TYPE, OrbitalTacticalMapResponsePayload.STREAM_CODEC, OrbitalTacticalMapResponsePayload::handle);
        registrar.playToClient(OrbitalAttackVisualsPayload.TYPE, OrbitalAttackVisualsPayload.STREAM_CODEC, OrbitalAttackVisualsPayload::handle);
        registrar.playToClient(OrbitalProjectionVisualsPayload.TYPE, OrbitalProjectionVisualsPayload.STREAM_CODEC, OrbitalProjectionVisualsPayload::handle);
    }

    /**
     * What DataEnergisticsClient registers, while it is left out of the build: particles, item colours, fluid
     * extensions and render layers, standalone models and the crossbow's and sanctifier's geometry loaders, the key
     * mappings, the render caches' reload listeners, the client key actions, the adaptive provider's toolbar, the
     * config screen and the AE key renderers.
     */
    private static void registerClientMeanwhile(IEventBus modEventBus) {
        // registerSpriteSet gives each provider the sprite set the game loads for that particle
        // type. The provider is created per sprite set, not per particle.
        modEventBus.addListener(RegisterParticleProvidersEvent.class, event -> {
            event.registerSpriteSet(DEParticles.RADIX_REDUNDANCY.get(), RadixLossParticle.Provider::new);
            event.registerSpriteSet(DEParticles.RAIL_STEAM.get(), RailSteamParticle.Provider::new);
        });
        // The event type is taken from DEItemColors.register's parameter.
        modEventBus.addListener(RegisterColorHandlersEvent.Item.class, DEItemColors::register);
        // The client-side extensions registered here include the fluid extensions that go with the
        // translucent layers set further down.
        modEventBus.addListener(RegisterClientExtensionsEvent.class, ClientExtensionRegistrar::register);
        // Additional models are loaded with the rest of the models, even when no block or item
        // model refers to them.
        modEventBus.addListener(ModelEvent.RegisterAdditional.class, ClientModelRegistrar::registerAdditionalModels);
        modEventBus.addListener(ModelEvent.RegisterGeometryLoaders.class, event -> {
            // id("star_shard") gives "data_energistics:star_shard", so a model file that names
            // that loader is built by the new CrossbowModelLoader. The sanctifier loader works the
            // same way under "data_energistics:sanctifier".
            event.register(id("star_shard"), new CrossbowModelLoader());
            event.register(id("sanctifier"), new SanctifierModelLoader());
        });
        // Only the client registers key bindings; the mappings themselves were created by
        // SyncedKeyMappings.init() in the constructor.
        modEventBus.addListener(RegisterKeyMappingsEvent.class, SyncedKeyMapping::onRegisterKeyBinds);
        modEventBus.addListener(RegisterClientReloadListenersEvent.class, event -> {
            // The cast turns each lambda into a ResourceManagerReloadListener, the single-method
            // form registerReloadListener can take. The clear then runs on every resource reload,
            // so cached values are rebuilt from the newly loaded resources.
            event.registerReloadListener((ResourceManagerReloadListener) manager -> AeKeyRenderers.clearColors());
            event.registerReloadListener((ResourceManagerReloadListener) manager -> DomainRenderCache.clear());
            event.registerReloadListener((ResourceManagerReloadListener) manager -> PlatformDomainRenderer.clear());
            // Unlike the three clears above it, this listener calls reload() rather than clear().
            event.registerReloadListener((ResourceManagerReloadListener) manager -> PlatformOreRenderer.reload());
        });
        // FMLLoadCompleteEvent is the last loading event, so AeKeyRenderers registers after every
        // mod's setup listeners have run, on the main thread.
        modEventBus.addListener(FMLLoadCompleteEvent.class, event -> event.enqueueWork(AeKeyRenderers::register));
        // One queued task runs these registrations in sequence on the main thread after client
        // setup.
        modEventBus.addListener(FMLClientSetupEvent.class, event -> event.enqueueWork(() -> {
            ClientKeyActions.register();
            AdaptivePatternProviderToolbarFactories.initialize();
            ConfigurationClientRegistrar.register();
            // One translucent RenderType instance is shared by all four fluids.
            RenderType translucent = RenderType.translucent();
            // A fluid without a layer set here is drawn in the default solid layer. That is why
            // both the still and the flowing form of each fluid are listed.
            ItemBlockRenderTypes.setRenderLayer(DEFluids.ENDER.get(), translucent);
            ItemBlockRenderTypes.setRenderLayer(DEFluids.FLOWING_ENDER.get(), translucent);
            ItemBlockRenderTypes.setRenderLayer(DEFluids.DATA_CORROSION_LIQUID.get(), translucent);
            ItemBlockRenderTypes.setRenderLayer(DEFluids.FLOWING_DATA_CORROSION_LIQUID.get(), translucent);
        }));
    }

    /**
     * What ClientRendererRegistrar.addLayers does, while it is left out. A class of its own, so that a dedicated server,
     * which checks Data_Energistics' code, never loads the client types named here.
     */
    private static final class ClientLayersMeanwhile {
        /**
         * A private constructor, so the class is only ever used through its static method.
         */
        private ClientLayersMeanwhile() {
        }

        /** Each player renderer's plain held-item layer becomes the sanctifier's hand layer, in its place. */
        static void addLayers(EntityRenderersEvent.AddLayers event) {
            // getSkins() lists every player model type, for example the wide and the slim arm
            // models, and each has its own renderer.
            for (PlayerSkin.Model skin : event.getSkins()) {
                PlayerRenderer renderer = event.getSkin(skin);
                // A model type with no renderer is skipped.
                if (renderer != null) {
                    // Matches the exact class, so subclasses of PlayerItemInHandLayer stay as they
                    // are. replaceAll keeps list positions: layers [armour, held item, arrows]
                    // become [armour, sanctifier hand, arrows], so the draw order does not change.
                    renderer.layers.replaceAll(layer -> layer.getClass() == PlayerItemInHandLayer.class
                            ? new SanctifierHandLayer(renderer, event.getContext().getItemInHandRenderer())
                            : layer);
                }
            }
        }
    }

    /**
     * Runs at common setup. Each integration class is touched only after its mod check passes, so
     * absent add-ons are never loaded.
     */
    private static void registerUpgradeCards() {
        if (MOD.ADVANCED_AE.isLoaded()) {
            AdvancedAeUpgradeRegistration.register();
        }
        if (MOD.AE2CS.isLoaded()) {
            Ae2CrystalScienceUpgradeRegistration.register();
        }
        if (MOD.APPFLUX.isLoaded()) {
            AppliedFluxUpgradeRegistration.register();
        }
        if (MOD.APPLIED_CREATE.isLoaded()) {
            AppliedCreateUpgradeRegistration.register();
        }
        if (MOD.EXTENDED_AE.isLoaded()) {
            ExtendedAeUpgradeRegistration.register();
        }
        // This check passes the mod id string to isModLoaded instead of using a MOD constant.
        if (isModLoaded("extendedae_plus")) {
            ExtendedAePlusUpgradeRegistration.register();
        }
        if (MOD.MEGA_CELLS.isLoaded()) {
            MegaCellsUpgradeRegistration.register();
        }
        if (MOD.NEO_ECO_AE.isLoaded()) {
            NeoEcoAeUpgradeRegistration.register();
        }
    }

    /**
     * What CommonCapabilityRegistrar.register registers for the block entities, blocks and items in the build, in its
     * order and under its rules; its other lines wait for their machines (README, Capabilities at the start).
     */
    private static void registerCapabilitiesMeanwhile(RegisterCapabilitiesEvent event) {
        // Grid node host providers return the block entity itself, so AE2 cables and adjacent grid nodes can connect
        // to it from any side.
        event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST, DEBlockEntities.AREA_PLANE.get(), (blockEntity, context) -> blockEntity);
        // The same self-returning host provider, repeated for each block entity type that joins
        // the grid.
        event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST, DEBlockEntities.ME_DIGITAL_ANVIL.get(), (blockEntity, context) -> blockEntity);
        event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST, DEBlockEntities.RESEARCH_STATION.get(), (blockEntity, context) -> blockEntity);
        // The research station and its part block entity are separate types, so each needs its own
        // registration for cables to connect to either one.
        event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST, DEBlockEntities.RESEARCH_STATION_PART.get(), (blockEntity, context) -> blockEntity);
        event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST, DEBlockEntities.DIGITAL_SUPPLY_INTERFACE.get(), (blockEntity, context) -> blockEntity);
        // The side is ignored: every face, and an unsided query, gets the same external item
        // handler.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, DEBlockEntities.DIGITAL_SUPPLY_INTERFACE.get(),
                (blockEntity, side) -> blockEntity.getExternalItemHandler());
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, DEBlockEntities.DIGITAL_SUPPLY_INTERFACE.get(),
                (blockEntity, side) -> blockEntity.getExternalFluidHandler());
        // Unlike the interface's handlers, the sanctum's energy storage is asked per side, so
        // getEnergyStorage decides what each face returns.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, DEBlockEntities.DATA_SANCTUM_BLOCK_ENTITY.get(),
                (blockEntity, side) -> blockEntity.getEnergyStorage(side));
        event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST, DEBlockEntities.DATA_EXTRACTOR_BLOCK_ENTITY.get(), (blockEntity, context) -> blockEntity);
        // The depot item exposes a fluid handler only in bucket mode and only while the key slot is unmarked; otherwise
        // the stack has no fluid capability at all.
        event.registerItem(Capabilities.FluidHandler.ITEM,
                (stack, context) -> DigitalStorageDepotBlockItem.isBucketMode(stack) && !DigitalStorageDepotBlockItem.isKeySlotMarked(stack)
                        ? new DigitalStorageDepotFluidHandlerItem(stack)
                        : null,
                DEItems.DIGITAL_STORAGE_DEPOT.get());
        // Every powered item gets the same kind of provider through the helper below, one
        // registration per item.
        registerPoweredItemEnergyStorage(event, DEItems.DATA_CRYSTAL_SWORD.get());
        registerPoweredItemEnergyStorage(event, DEItems.DATA_CRYSTAL_AXE.get());
        registerPoweredItemEnergyStorage(event, DEItems.DATA_CRYSTAL_PICKAXE.get());
        registerPoweredItemEnergyStorage(event, DEItems.DATA_CRYSTAL_HOE.get());
        registerPoweredItemEnergyStorage(event, DEItems.DATA_CRYSTAL_SHOVEL.get());
        registerPoweredItemEnergyStorage(event, DEItems.DATA_CRYSTAL_CUTTING_KNIFE.get());
        registerPoweredItemEnergyStorage(event, DEItems.DATA_LIGHT_SABER.get());
        registerPoweredItemEnergyStorage(event, DEItems.DATA_SANCTIFIER.get());
        registerPoweredItemEnergyStorage(event, DEItems.DATA_TRIDENT.get());
        // The ten portable cells, from 1K up to 256M, are separate items, so each needs its own
        // registration.
        registerPoweredItemEnergyStorage(event, DEItems.PORTABLE_DIGITAL_STORAGE_CELL_1K.get());
        registerPoweredItemEnergyStorage(event, DEItems.PORTABLE_DIGITAL_STORAGE_CELL_4K.get());
        registerPoweredItemEnergyStorage(event, DEItems.PORTABLE_DIGITAL_STORAGE_CELL_16K.get());
        registerPoweredItemEnergyStorage(event, DEItems.PORTABLE_DIGITAL_STORAGE_CELL_64K.get());
        registerPoweredItemEnergyStorage(event, DEItems.PORTABLE_DIGITAL_STORAGE_CELL_256K.get());
        registerPoweredItemEnergyStorage(event, DEItems.PORTABLE_DIGITAL_STORAGE_CELL_1M.get());
        registerPoweredItemEnergyStorage(event, DEItems.PORTABLE_DIGITAL_STORAGE_CELL_4M.get());
        registerPoweredItemEnergyStorage(event, DEItems.PORTABLE_DIGITAL_STORAGE_CELL_16M.get());
        registerPoweredItemEnergyStorage(event, DEItems.PORTABLE_DIGITAL_STORAGE_CELL_64M.get());
        registerPoweredItemEnergyStorage(event, DEItems.PORTABLE_DIGITAL_STORAGE_CELL_256M.get());
        registerPoweredItemEnergyStorage(event, DEItems.ME_VACUUM.get());
        registerPoweredItemEnergyStorage(event, DEItems.MATTER_CONVERGING_CROSSBOW.get());
        // This item handler ignores the side, like the interface's handler above.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, DEBlockEntities.DATA_EXTRACTOR_BLOCK_ENTITY.get(),
                (blockEntity, side) -> blockEntity.getExternalItemHandler());
        // The tower's block entity is a grid node host like the others. Its energy is served per
        // block further down, not per block entity.
        event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST, DEBlockEntities.DATA_DISTRIBUTION_TOWER_BLOCK_ENTITY.get(),
                (blockEntity, context) -> blockEntity);
        event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST, DEBlockEntities.ORBITAL_CONTROL_CONSOLE_BLOCK_ENTITY.get(),
                (blockEntity, context) -> blockEntity);
        event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST, DEBlockEntities.ORBITAL_UPLINK_BEACON_BLOCK_ENTITY.get(),
                (blockEntity, context) -> blockEntity);
        // Per block, so every position of the sanctum is asked; only its network port parts are grid node hosts, all
        // delegating to one host of the main block entity (none while that is absent).
        event.registerBlock(AECapabilities.IN_WORLD_GRID_NODE_HOST, (level, pos, state, blockEntity, context) -> {
            if (!(state.getBlock() instanceof DataSanctumBlock)) {
                return null;
            }
            // A sanctum block that is not a network port part returns null, so cables do not
            // connect there.
            if (!DataSanctumBlockEntity.isNetworkPortPart(state)) {
                return null;
            }
            // getMainBlockEntity resolves the main block entity from any position. With none
            // found, the query returns null instead of a host.
            DataSanctumBlockEntity sanctum = DataSanctumBlock.getMainBlockEntity(level, pos, state);
            return sanctum != null ? sanctum.createNetworkPortHost() : null;
        }, DEBlocks.DATA_SANCTUM.get());
        // The sanctum's return inventory is offered on every side.
        event.registerBlockEntity(AECapabilities.GENERIC_INTERNAL_INV, DEBlockEntities.DATA_SANCTUM_BLOCK_ENTITY.get(),
                (blockEntity, side) -> blockEntity.getReturnInventory());
        event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST, DEBlockEntities.DATA_SANCTUM_INTERFACE_BLOCK_ENTITY.get(),
                (blockEntity, context) -> blockEntity);
        // The interface block entity offers its external inventory as AE2's internal inventory on
        // every side.
        event.registerBlockEntity(AECapabilities.GENERIC_INTERNAL_INV, DEBlockEntities.DATA_SANCTUM_INTERFACE_BLOCK_ENTITY.get(),
                (blockEntity, side) -> blockEntity.getExternalInventory());
        // A null side is an unsided query and always gets the return inventory. A sided query gets it only from a face
        // listed in getTargets(), so neighbours on non-target faces cannot insert returns.
        event.registerBlockEntity(AECapabilities.GENERIC_INTERNAL_INV, DEBlockEntities.ADAPTIVE_PATTERN_PROVIDER_BLOCK_ENTITY.get(),
                (blockEntity, side) -> {
                    // With targets holding only NORTH, a query from EAST returns null, while
                    // queries from NORTH or with no side return the return inventory.
                    if (side != null && !blockEntity.getTargets().contains(side)) {
                        return null;
                    }
                    return blockEntity.getLogic().getReturnInv();
                });
        event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST, DEBlockEntities.ADAPTIVE_PATTERN_PROVIDER_BLOCK_ENTITY.get(),
                (blockEntity, context) -> blockEntity);
        // Both warehouses are grid node hosts, but only the output warehouse gets ME storage, as
        // set below.
        event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST, DEBlockEntities.ME_COMPOSITE_INPUT_WAREHOUSE_BLOCK_ENTITY.get(),
                (blockEntity, context) -> blockEntity);
        event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST, DEBlockEntities.ME_COMPOSITE_OUTPUT_WAREHOUSE_BLOCK_ENTITY.get(),
                (blockEntity, context) -> blockEntity);
        // ME storage on the output warehouse is its output storage only.
        event.registerBlockEntity(AECapabilities.ME_STORAGE, DEBlockEntities.ME_COMPOSITE_OUTPUT_WAREHOUSE_BLOCK_ENTITY.get(),
                (blockEntity, side) -> blockEntity.outputStorage());
        // The block entity resolves these by side itself, unlike the cable bus part versions below, which take no side.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, DEBlockEntities.ADAPTIVE_PATTERN_PROVIDER_BLOCK_ENTITY.get(),
                (blockEntity, side) -> blockEntity.getExternalReturnItemHandler(side));
        // The fluid version of the side-aware return handler above.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, DEBlockEntities.ADAPTIVE_PATTERN_PROVIDER_BLOCK_ENTITY.get(),
                (blockEntity, side) -> blockEntity.getExternalReturnFluidHandler(side));
        // On AE2's cable bus, only the part mounted on the queried side; null for any other part or an empty side, which
        // leaves the query to other providers registered for the cable bus.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, AEBlockEntities.CABLE_BUS.get(),
                (blockEntity, side) -> {
                    // getPart(side) gives only the part mounted on that face, so an adaptive
                    // provider on one face answers only queries from that face.
                    var part = blockEntity.getPart(side);
                    if (part instanceof AdaptivePatternProviderPart adaptivePart) {
                        return adaptivePart.getExternalReturnItemHandler();
                    }
                    return null;
                });
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, AEBlockEntities.CABLE_BUS.get(),
                (blockEntity, side) -> {
                    // The same lookup as the item provider above, for fluids.
                    var part = blockEntity.getPart(side);
                    if (part instanceof AdaptivePatternProviderPart adaptivePart) {
                        return adaptivePart.getExternalReturnFluidHandler();
                    }
                    return null;
                });
        // Each query builds a new Crankable bound to that controller.
        event.registerBlockEntity(AECapabilities.CRANKABLE, AEBlockEntities.CONTROLLER.get(), (blockEntity, context) -> blockEntity.new Crankable());
        // Any position of the tower can be queried: the energy storage comes from the block entity at its base, given
        // the queried position and side; none when the base no longer holds a tower block and its block entity.
        event.registerBlock(Capabilities.EnergyStorage.BLOCK,
                (level, pos, state, blockEntity, side) -> {
                    // Rejects any other block first.
                    if (!(state.getBlock() instanceof DataDistributionTowerBlock)) {
                        return null;
                    }
                    // getBasePos maps any position of the tower to its base. A query on an upper
                    // block is therefore answered by the block entity at the base.
                    BlockPos basePos = DataDistributionTowerBlock.getBasePos(pos, state);
                    BlockState baseState = level.getBlockState(basePos);
                    // Both the base block and its block entity are checked, so a base that has
                    // been replaced or has lost its block entity answers null.
                    if (baseState.getBlock() instanceof DataDistributionTowerBlock
                            && level.getBlockEntity(basePos) instanceof DataDistributionTowerBlockEntity tower) {
                        // The originally queried position and side are passed on, so the tower can
                        // answer differently for each of its blocks and faces.
                        return tower.getEnergyStorageForQuery(pos, side);
                    }
                    return null;
                }, DEBlocks.DATA_DISTRIBUTION_TOWER.get());
        // Beside Astral Sorcery, the digital supply interface is a lumen handler on every side.
        if (MOD.ASTRAL_SORCERY.isLoaded()) {
            // Checked when the capability event fires. The registration class is touched only when
            // that mod is loaded.
            AstralSorceryRegistration.registerCapabilities(event);
        }
    }

    /** What CommonCapabilityRegistrar.registerPartCapabilities registers: the part on the queried side answers. */
    private static void registerPartCapabilitiesMeanwhile(RegisterPartCapabilitiesEvent event) {
        // The side is ignored: the part's external inventory answers for its own face.
        event.register(AECapabilities.GENERIC_INTERNAL_INV, (part, side) -> part.getExternalInventory(), DataSanctumInterfacePart.class);
        // Unlike the block entity version, the part provider does not filter by side.
        event.register(AECapabilities.GENERIC_INTERNAL_INV, (part, side) -> part.getLogic().getReturnInv(), AdaptivePatternProviderPart.class);
    }

    /**
     * A NeoForge energy storage over AE2's item power interface for the queried stack; an item that does not implement
     * IAEItemPowerStorage registers without error, yet never exposes energy.
     */
    private static void registerPoweredItemEnergyStorage(RegisterCapabilitiesEvent event, Item item) {
        // The provider tests the captured item, not the stack, so the instanceof result is the
        // same for every stack of that item. When it passes, each query wraps the queried stack in
        // a new PoweredItemEnergyStorage.
        event.registerItem(Capabilities.EnergyStorage.ITEM,
                (stack, context) -> item instanceof IAEItemPowerStorage powerStorage ? new PoweredItemEnergyStorage(stack, powerStorage) : null,
                item);
    }

    public static ResourceLocation id(String path) {
        // For example, id("sanctifier") gives "data_energistics:sanctifier". fromNamespaceAndPath
        // rejects a path containing characters outside lowercase letters, digits and /._-, such as
        // uppercase letters or spaces.
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }

    public static boolean isModLoaded(String modId) {
        // Reads the loader's mod list by exact mod id, for integrations that have no MOD constant.
        return ModList.get().isLoaded(modId);
    }

    /**
     * True on the physical client, including a client running its integrated server.
     */
    public static boolean isClientSide() {
        // This is the physical side: server-thread code inside a client still sees true. Use it to
        // guard class loading and client-only registration, not game logic that depends on the
        // logical side.
        return FMLEnvironment.dist.isClient();
    }
}
