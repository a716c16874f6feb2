package com.cyledex.data_energistics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyledex.data_energistics.api.registry.adaptive.AdaptivePatternProviderDefinition;
import com.cyledex.data_energistics.api.registry.adaptive.AdaptivePatternProviderRegistration;
import com.cyledex.data_energistics.api.registry.adaptive.AdaptivePatternProviderToolbarAction;
import com.cyledex.data_energistics.api.registry.adaptive.AdaptivePatternProviderToolbarMenu;
import com.cyledex.data_energistics.api.registry.adaptive.client.AdaptivePatternProviderToolbarButton;
import com.cyledex.data_energistics.api.registry.adaptive.client.AdaptivePatternProviderToolbarContext;
import com.cyledex.data_energistics.client.plugin.ClientPluginRegistries;
import com.cyledex.data_energistics.client.registry.adaptive.AdaptivePatternProviderToolbarFactories;
import com.cyledex.data_energistics.client.render.domain.DomainRenderCache;
import com.cyledex.data_energistics.client.render.item.crossbow.CrossbowModelLoader;
import com.cyledex.data_energistics.client.render.item.sanctifier.SanctifierHandLayer;
import com.cyledex.data_energistics.common.data.DEEntities;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.data.DEParticles;
import com.cyledex.data_energistics.common.item.depot.DigitalStorageDepotBlockItem;
import com.cyledex.data_energistics.common.plugin.PluginRegistries;
import com.cyledex.data_energistics.common.weapon.platform.domain.StasisDomain;
import com.cyledex.data_energistics.integration.MOD;
import com.cyledex.data_energistics.mixin.DataEnergisticsMixinPlugin;
import com.cyledex.data_energistics.util.input.SyncedKeyMapping;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;

import it.unimi.dsi.fastutil.objects.ObjectList;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.FallingBlockRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.model.geometry.GeometryLoaderManager;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod started as NeoForge starts it on a client, with JEI beside it. Each test class runs in its own JVM. */
class ClientStartTest {
    private static StandInLoader.Loaded loaded;

    @BeforeAll
    static void start() throws Exception {
        // An engine's toolbar action and a client plugin's button for it, registered before the start runs the plugins.
        var action = Data_Energistics.id("test_action");
        PluginRegistries.COMMON.adaptivePatternProviders().register(new AdaptivePatternProviderRegistration(Data_Energistics.id("test_engine"),
                new AdaptivePatternProviderDefinition() { }, context -> false, ObjectList.of(new AdaptivePatternProviderToolbarAction(action))));
        ClientPluginRegistries.CLIENT.adaptivePatternProviderToolbar().register(action, 0, context -> new AdaptivePatternProviderToolbarButton() { });
        loaded = StandInLoader.start(Dist.CLIENT, "jei");
    }

    @Test
    void constructsTheModAndFillsItsRegisters() {
        assertTrue(loaded.constructed().stream().anyMatch(Data_Energistics.class::isInstance));
        assertEquals(DEParticles.RAIL_STEAM.get(), BuiltInRegistries.PARTICLE_TYPE.get(Data_Energistics.id("rail_steam")));
        assertEquals("data_energistics:radix_redundancy", DEParticles.RADIX_REDUNDANCY.getId().toString());
        assertTrue(Data_Energistics.isClientSide());
    }

    @Test
    void modChecksAnswerFromTheLoadersList() {
        assertTrue(Data_Energistics.isModLoaded("jei"));
        assertFalse(Data_Energistics.isModLoaded("emi"));
        assertTrue(MOD.JEI.isLoaded());
        assertFalse(MOD.EMI.isLoaded());
        // both of its ids must be there
        assertFalse(MOD.XAERO_WORLD_MAP.isLoaded());
    }

    @Test
    void registersWhatTheLeftOutClientHubsWould() {
        var minecraft = Minecraft.getInstance();
        assertTrue(Stream.of(minecraft.options.keyMappings).anyMatch(key -> key.getName().equals("keybind.data_energistics.depot_bucket")));
        // A resource reload drops the domain render cache's frozen chunks.
        DomainRenderCache.retainChunk(7L, new StasisDomain(UUID.randomUUID(), Level.OVERWORLD, 0, 0, 64, 3, 1_200L));
        var next = new StasisDomain(UUID.randomUUID(), Level.OVERWORLD, 0, 0, 64, 3, 1_200L);
        minecraft.reloadResourcePacks().join();
        assertSame(next, DomainRenderCache.retainChunk(7L, next));
        assertInstanceOf(CrossbowModelLoader.class, GeometryLoaderManager.get(Data_Energistics.id("star_shard")));
        assertEquals(1, AdaptivePatternProviderToolbarFactories.create(
                new AdaptivePatternProviderToolbarContext(new AdaptivePatternProviderToolbarMenu() { }, () -> false)).size());
        assertInstanceOf(FallingBlockRenderer.class,
                EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context()).get(DEEntities.FALLING_DIGITAL_ANVIL.get()));
        for (var renderer : minecraft.getEntityRenderDispatcher().getSkinMap().values()) {
            assertEquals(List.of(SanctifierHandLayer.class), ((PlayerRenderer) renderer).layers.stream().map(Object::getClass).toList());
        }
        // The mixin config plugin reads the loader's mod list: JEI's mixins apply, EMI's do not.
        var plugin = new DataEnergisticsMixinPlugin();
        plugin.onLoad("com.cyledex.data_energistics.mixin");
        assertTrue(plugin.shouldApplyMixin("target.Target", "com.cyledex.data_energistics.mixin.viewer.jei.PlayerTerminalInputMixin"));
        assertFalse(plugin.shouldApplyMixin("target.Target", "com.cyledex.data_energistics.mixin.viewer.emi.PlayerTerminalInputMixin"));
    }

    @Test
    void aKeyPressedBeforeTheFirstTickReachesTheServer(@TempDir Path world) {
        var minecraft = Minecraft.getInstance();
        minecraft.level = new ClientLevel(Level.OVERWORLD);
        minecraft.player = new LocalPlayer(minecraft.level, new GameProfile(UUID.randomUUID(), "Steve"));
        PacketDistributor.drainSent();
        KeyMapping.set(InputConstants.Type.KEYSYM.getOrCreate(90), true);
        SyncedKeyMapping.onClientTick(new ClientTickEvent.Post());

        var server = new MinecraftServer(world);
        var player = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "Steve"), null);
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(DEItems.DIGITAL_STORAGE_DEPOT.get()));
        for (var sent : PacketDistributor.drainSent()) {
            PayloadRegistrar.deliver(sent.payload(), true, PayloadRegistrar.directContext(player), RegistryAccess.EMPTY);
        }
        assertTrue(DigitalStorageDepotBlockItem.isBucketMode(player.getOffhandItem()));
    }
}
