/*
 * Client-only entry point that wires the mod's client features into NeoForge's startup. The
 * constructor subscribes this class's static handlers to the mod event bus, and each handler
 * either passes one registration event to a dedicated registrar or registers providers, loaders
 * and factories directly. Setup and load-completion work is queued with enqueueWork, so it runs on
 * the main thread rather than during the parallel lifecycle dispatch. Resource reloads clear or
 * rebuild several render caches. The Curios and map integrations are switched on only when those
 * mods are present.
 */
package com.cyledex.data_energistics.client;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.client.event.ClientGameEventRegistrar;
import com.cyledex.data_energistics.client.gui.DataEnergisticsTextureEditorResources;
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
import com.cyledex.data_energistics.client.render.ClientRendererRegistrar;
import com.cyledex.data_energistics.client.render.domain.DomainRenderCache;
import com.cyledex.data_energistics.client.render.item.crossbow.CrossbowModelLoader;
import com.cyledex.data_energistics.client.render.item.crossbow.plasma.PlasmaTextureColors;
import com.cyledex.data_energistics.client.render.item.sanctifier.model.SanctifierModelLoader;
import com.cyledex.data_energistics.client.render.overlay.PlatformDomainRenderer;
import com.cyledex.data_energistics.client.render.overlay.PlatformOreRenderer;
import com.cyledex.data_energistics.client.render.tooltip.DigitalStorageDepotClientTooltipComponent;
import com.cyledex.data_energistics.client.screen.ClientScreenRegistrar;
import com.cyledex.data_energistics.common.data.DEFluids;
import com.cyledex.data_energistics.common.data.DEParticles;
import com.cyledex.data_energistics.common.data.DEStorageCells;
import com.cyledex.data_energistics.common.item.depot.DigitalStorageDepotTooltipComponent;
import com.cyledex.data_energistics.configuration.client.ConfigurationClientRegistrar;
import com.cyledex.data_energistics.integration.MOD;
import com.cyledex.data_energistics.integration.library.curios.equipment.client.CuriosDollRendererRegistry;
import com.cyledex.data_energistics.integration.library.curios.equipment.client.CuriosWeaponPlatformRenderer;
import com.cyledex.data_energistics.integration.map.ftbchunks.client.FtbChunksOrbitalAdapter;
import com.cyledex.data_energistics.integration.map.xaero.client.XaeroWorldMapOrbitalAdapter;
import com.cyledex.data_energistics.util.input.SyncedKeyMapping;

import java.io.IOException;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import org.jspecify.annotations.NullMarked;

@NullMarked
@Mod(value = "data_energistics", dist = Dist.CLIENT)
public final class DataEnergisticsClient {

    public DataEnergisticsClient(IEventBus modEventBus) {
        DataEnergisticsTextureEditorResources.register(modEventBus);
        modEventBus.register(DataEnergisticsClient.class);
    }

    /**
     * Every listener here runs on each resource reload, including reloads caused by resource-pack
     * changes. The casts give each lambda a target type: ResourceManagerReloadListener has a
     * single abstract method taking the manager, so each lambda becomes a synchronous listener
     * that ignores the manager and only resets or reloads the named cache.
     */
    @SubscribeEvent
    public static void onRegisterReloadListeners(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener(new PlasmaTextureColors());
        event.registerReloadListener((ResourceManagerReloadListener) manager ->
                AeKeyRenderers.clearColors());
        event.registerReloadListener((ResourceManagerReloadListener) manager ->
                DomainRenderCache.clear());
        event.registerReloadListener((ResourceManagerReloadListener) manager ->
                PlatformDomainRenderer.clear());
        event.registerReloadListener((ResourceManagerReloadListener) manager ->
                PlatformOreRenderer.reload());
    }

    @SubscribeEvent
    public static void onRegisterShaders(RegisterShadersEvent event) throws IOException {
        DEShaders.register(event);
    }

    @SubscribeEvent
    public static void onRegisterItemColors(RegisterColorHandlersEvent.Item event) {
        DEItemColors.register(event);
    }

    @SubscribeEvent
    public static void onRegisterClientExtensions(RegisterClientExtensionsEvent event) {
        ClientExtensionRegistrar.register(event);
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Lifecycle events like client setup may be dispatched off the main thread. enqueueWork
        // defers registerClientSetup until the main thread runs the queued work, where
        // render-layer maps and other client registries can be changed.
        event.enqueueWork(DataEnergisticsClient::registerClientSetup);
    }

    @SubscribeEvent
    public static void onLoadComplete(FMLLoadCompleteEvent event) {
        // Load completion fires after every mod's setup phase, so AeKeyRenderers.register runs
        // once other mods' registrations exist. It is queued for the main thread for the same
        // reason as client setup.
        event.enqueueWork(AeKeyRenderers::register);
    }

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        SyncedKeyMapping.onRegisterKeyBinds(event);
    }

    @SubscribeEvent
    public static void onRegisterScreens(RegisterMenuScreensEvent event) {
        ClientScreenRegistrar.register(event);
    }

    @SubscribeEvent
    public static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
        TacticalHudLayer.register(event);
        PlatformShieldHudLayer.register(event);
        OrbitalControlHudLayer.register(event);
    }

    @SubscribeEvent
    public static void onRegisterClientTooltipComponents(RegisterClientTooltipComponentFactoriesEvent event) {
        // Maps the common-side tooltip data class to its client renderer. A
        // DigitalStorageDepotTooltipComponent supplied as an item's tooltip image is then drawn by
        // DigitalStorageDepotClientTooltipComponent.
        event.register(DigitalStorageDepotTooltipComponent.class, DigitalStorageDepotClientTooltipComponent::new);
    }

    @SubscribeEvent
    public static void onRegisterParticleProviders(RegisterParticleProvidersEvent event) {
        // registerSpriteSet ties each particle type to a provider factory, which receives the
        // sprite set loaded for that particle's definition.
        event.registerSpriteSet(DEParticles.RADIX_REDUNDANCY.get(), RadixLossParticle.Provider::new);
        event.registerSpriteSet(DEParticles.RAIL_STEAM.get(), RailSteamParticle.Provider::new);
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        ClientRendererRegistrar.register(event);
    }

    @SubscribeEvent
    public static void onAddPlayerLayers(EntityRenderersEvent.AddLayers event) {
        ClientRendererRegistrar.addLayers(event);
    }

    @SubscribeEvent
    public static void onRegisterGeometryLoaders(ModelEvent.RegisterGeometryLoaders event) {
        // Model JSON files select these geometry loaders by id through their loader field, so
        // renaming either id breaks every model that names it.
        event.register(Data_Energistics.id("star_shard"), new CrossbowModelLoader());
        event.register(Data_Energistics.id("sanctifier"), new SanctifierModelLoader());
    }

    @SubscribeEvent
    public static void onRegisterAdditionalModels(ModelEvent.RegisterAdditional event) {
        ClientModelRegistrar.registerAdditionalModels(event);
    }

    @SubscribeEvent
    public static void onModifyBakingResult(ModelEvent.ModifyBakingResult event) {
        ClientModelRegistrar.modifyBakingResult(event);
    }

    /**
     * Runs once on the main thread, queued from onClientSetup. Key actions, toolbar factories,
     * configuration and storage-cell models are registered first. Fluid render layers, item model
     * properties and the optional integrations follow, and game-event listeners come last.
     */
    private static void registerClientSetup() {
        ClientKeyActions.register();
        AdaptivePatternProviderToolbarFactories.initialize();
        ConfigurationClientRegistrar.register();
        DEStorageCells.registerClientModels();

        // Both the source and the flowing variant of each fluid get the translucent layer. Leaving
        // either one out would draw that fluid state without blending.
        RenderType translucent = RenderType.translucent();
        ItemBlockRenderTypes.setRenderLayer(DEFluids.ENDER.get(), translucent);
        ItemBlockRenderTypes.setRenderLayer(DEFluids.FLOWING_ENDER.get(), translucent);
        ItemBlockRenderTypes.setRenderLayer(DEFluids.DATA_CORROSION_LIQUID.get(), translucent);
        ItemBlockRenderTypes.setRenderLayer(DEFluids.FLOWING_DATA_CORROSION_LIQUID.get(), translucent);

        ClientItemModelPropertyRegistrar.register();
        // Each integration's registration runs only when its mod is loaded, so these integration
        // classes are not called when the optional dependency is absent.
        if (MOD.CURIOS.isLoaded()) {
            CuriosDollRendererRegistry.register();
            CuriosWeaponPlatformRenderer.register();
        }
        if (MOD.XAERO_WORLD_MAP.isLoaded()) {
            XaeroWorldMapOrbitalAdapter.register();
        }
        if (MOD.FTB_CHUNKS.isLoaded()) {
            FtbChunksOrbitalAdapter.register();
        }
        // Registered last, after the key actions, model properties and integrations above are in
        // place.
        ClientGameEventRegistrar.register();
    }
}
