package com.cyledex.data_energistics.common.orbital.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.me.Grid;

import com.cyledex.data_energistics.client.hud.orbital.OrbitalControlHudClientState;
import com.cyledex.data_energistics.client.map.orbital.OrbitalMapSelectionClientSession;
import com.cyledex.data_energistics.client.render.orbital.OrbitalVisualsClientState;
import com.cyledex.data_energistics.common.blockentity.orbital.OrbitalControlConsoleBlockEntity;
import com.cyledex.data_energistics.common.blockentity.orbital.OrbitalUplinkBeaconBlockEntity;
import com.cyledex.data_energistics.common.data.DEBlocks;
import com.cyledex.data_energistics.common.network.packets.orbital.control.OrbitalControlConsoleOpenPayload;
import com.cyledex.data_energistics.common.network.packets.orbital.control.OrbitalControlHudSnapshotPayload;
import com.cyledex.data_energistics.common.network.packets.orbital.control.OrbitalControlOpenPayload;
import com.cyledex.data_energistics.common.network.packets.orbital.map.OrbitalTacticalMapRequestPayload;
import com.cyledex.data_energistics.common.network.packets.orbital.map.OrbitalTacticalMapResponsePayload;
import com.cyledex.data_energistics.common.network.packets.orbital.projection.OrbitalProjectionVisualsPayload;
import com.cyledex.data_energistics.common.network.packets.orbital.visual.OrbitalAttackVisualsPayload;
import com.cyledex.data_energistics.common.orbital.attack.OrbitalAttackMode;
import com.lowdragmc.lowdraglib2.gui.holder.ModularUIContainerMenu;
import com.mojang.authlib.GameProfile;

import dev.ftb.mods.ftbchunks.client.gui.LargeMapScreen;
import dev.ftb.mods.ftblibrary.ui.ScreenWrapper;

import io.netty.buffer.Unpooled;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.connection.ConnectionType;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Orbital control on the started client beside FTB Chunks: opened at a console, its HUD, map and visuals. */
class OrbitalControlTest {
    static final BlockPos CONSOLE = new BlockPos(0, 1, 0);
    @TempDir
    static Path world;
    static int worlds;
    MinecraftServer server;
    ServerLevel level;
    ServerPlayer player;
    LocalPlayer client;

    @BeforeAll
    static void start() throws Exception {
        StandInLoader.start(Dist.CLIENT, "ftbchunks");
    }

    @BeforeEach
    void place() throws Exception {
        server = new MinecraftServer(world.resolve("world" + worlds++));
        level = server.overworld();
        level.setBlock(CONSOLE, DEBlocks.ORBITAL_CONTROL_CONSOLE.get().defaultBlockState(), 3);
        var profile = new GameProfile(UUID.randomUUID(), "Steve");
        player = new ServerPlayer(server, level, profile, null);
        level.addNewPlayer(player);
        player.setPos(3.5, 1, 3.5);
        client = new LocalPlayer(profile);
        client.setPos(3.5, 1, 3.5);
        Minecraft.getInstance().player = client;
        OrbitalControlHudClientState.accept(OrbitalControlHudSnapshotPayload.NONE);
        OrbitalMapSelectionClientSession.cancel();
        PacketDistributor.drainSent();
    }

    /** The console's network with one uplink beacon, powered. */
    OrbitalControlConsoleBlockEntity poweredConsole() {
        level.setBlock(new BlockPos(3, 1, 0), DEBlocks.ORBITAL_UPLINK_BEACON.get().defaultBlockState(), 3);
        var console = (OrbitalControlConsoleBlockEntity) level.getBlockEntity(CONSOLE);
        var beacon = (OrbitalUplinkBeaconBlockEntity) level.getBlockEntity(new BlockPos(3, 1, 0));
        var grid = (Grid) console.getMainNode().getGrid();
        ((appeng.me.ManagedGridNode) beacon.getMainNode()).connect(grid);
        grid.addMachine(beacon);
        grid.getEnergyService().injectPower(1000, Actionable.MODULATE);
        return console;
    }

    static <T> T wire(StreamCodec<RegistryFriendlyByteBuf, T> codec, T payload) {
        var buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY, ConnectionType.OTHER);
        codec.encode(buffer, payload);
        return codec.decode(buffer);
    }

    /** Carries what was sent, through the stream codecs, to the handlers DEPayloads registers, until nothing is left. */
    void deliver() {
        for (var sent = PacketDistributor.drainSent(); !sent.isEmpty(); sent = PacketDistributor.drainSent()) {
            for (var each : sent) {
                CustomPacketPayload payload = each.payload();
                var toClient = PayloadRegistrar.directContext(client);
                switch (payload) {
                    case OrbitalControlHudSnapshotPayload hud -> {
                        assertSame(player, each.target());
                        OrbitalControlHudSnapshotPayload.handle(wire(OrbitalControlHudSnapshotPayload.STREAM_CODEC, hud), toClient);
                    }
                    case OrbitalProjectionVisualsPayload projection -> {
                        assertEquals(PacketDistributor.Route.NEAR, each.route());
                        OrbitalProjectionVisualsPayload.handle(wire(OrbitalProjectionVisualsPayload.STREAM_CODEC, projection), toClient);
                    }
                    case OrbitalTacticalMapRequestPayload request -> OrbitalTacticalMapRequestPayload.handle(
                            wire(OrbitalTacticalMapRequestPayload.STREAM_CODEC, request), PayloadRegistrar.directContext(player));
                    case OrbitalTacticalMapResponsePayload response -> OrbitalTacticalMapResponsePayload.handle(
                            wire(OrbitalTacticalMapResponsePayload.STREAM_CODEC, response), toClient);
                    default -> throw new AssertionError(payload);
                }
            }
        }
    }

    @Test
    void openingAtAConsoleLinksThePlayerShowsTheHudAndProjectsTheConstruct() {
        var console = poweredConsole();
        OrbitalControlConsoleOpenPayload.handle(wire(OrbitalControlConsoleOpenPayload.STREAM_CODEC,
                new OrbitalControlConsoleOpenPayload(CONSOLE)), PayloadRegistrar.directContext(player));
        assertInstanceOf(ModularUIContainerMenu.class, player.containerMenu);
        deliver();
        assertTrue(OrbitalControlHudClientState.visible());
        assertEquals(new OrbitalControlHudSnapshotPayload(true, CONSOLE, 1, true, level.getGameTime()), OrbitalControlHudClientState.snapshot());
        assertEquals(CONSOLE, OrbitalVisualsClientState.projections().getLast().console());
        OrbitalControlHudClientState.toggleUserEnabled();
        assertFalse(OrbitalControlHudClientState.visible());
        OrbitalControlHudClientState.toggleUserEnabled();

        // Linked, the player opens it again from afar; the menu closes once the network loses power.
        player.closeContainer();
        player.setPos(500, 1, 500);
        OrbitalControlOpenPayload.handle(wire(OrbitalControlOpenPayload.STREAM_CODEC, OrbitalControlOpenPayload.INSTANCE),
                PayloadRegistrar.directContext(player));
        var menu = assertInstanceOf(ModularUIContainerMenu.class, player.containerMenu);
        assertTrue(menu.stillValid(player));
        console.getMainNode().getGrid().getEnergyService().extractAEPower(1000, Actionable.MODULATE, appeng.api.config.PowerMultiplier.ONE);
        assertFalse(menu.stillValid(player));
    }

    @Test
    void openingTheLargeMapAsksTheServerForTheTacticalMapAroundThePlayer() {
        poweredConsole();
        var other = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "Alex"), null);
        level.addNewPlayer(other);
        other.setPos(40, 1, 40);
        var far = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "Far"), null);
        level.addNewPlayer(far);
        far.setPos(1000, 1, 1000);
        OrbitalMapSelectionClientSession.begin();
        assertFalse(OrbitalMapSelectionClientSession.isActive(), "no console linked yet");
        OrbitalControlConsoleOpenPayload.handle(new OrbitalControlConsoleOpenPayload(CONSOLE), PayloadRegistrar.directContext(player));
        deliver();

        NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(null, new ScreenWrapper(new LargeMapScreen())));
        assertTrue(OrbitalMapSelectionClientSession.isActive());
        deliver();
        assertEquals(List.of(player.getId(), other.getId()),
                OrbitalMapSelectionClientSession.markers().stream().map(OrbitalTacticalMapResponsePayload.Marker::entityId).toList());
        OrbitalMapSelectionClientSession.cancel();
        assertFalse(OrbitalMapSelectionClientSession.isActive());
        assertTrue(OrbitalMapSelectionClientSession.markers().isEmpty());
    }

    @Test
    void controlIsRefusedWithoutALinkOutOfReachOrWithoutPower() {
        // Never linked: the HUD is cleared and no map is answered.
        OrbitalControlOpenPayload.handle(OrbitalControlOpenPayload.INSTANCE, PayloadRegistrar.directContext(player));
        assertSame(player.inventoryMenu, player.containerMenu);
        OrbitalTacticalMapRequestPayload.handle(new OrbitalTacticalMapRequestPayload(new ChunkPos(0, 0), 2), PayloadRegistrar.directContext(player));
        assertEquals(List.of(OrbitalControlHudSnapshotPayload.NONE), PacketDistributor.drainSent().stream().map(PacketDistributor.Sent::payload).toList());
        // A console out of reach, or no console at the position, links nothing.
        player.setPos(20, 1, 0);
        OrbitalControlConsoleOpenPayload.handle(new OrbitalControlConsoleOpenPayload(CONSOLE), PayloadRegistrar.directContext(player));
        player.setPos(3.5, 1, 3.5);
        OrbitalControlConsoleOpenPayload.handle(new OrbitalControlConsoleOpenPayload(CONSOLE.above()), PayloadRegistrar.directContext(player));
        assertTrue(PacketDistributor.drainSent().isEmpty());
        // An unpowered console links but does not open: the HUD shows it offline.
        OrbitalControlConsoleOpenPayload.handle(new OrbitalControlConsoleOpenPayload(CONSOLE), PayloadRegistrar.directContext(player));
        assertSame(player.inventoryMenu, player.containerMenu);
        deliver();
        assertTrue(OrbitalControlHudClientState.visible());
        assertFalse(OrbitalControlHudClientState.snapshot().online());
        // A removed console unlinks.
        level.removeBlock(CONSOLE, false);
        OrbitalControlOpenPayload.handle(OrbitalControlOpenPayload.INSTANCE, PayloadRegistrar.directContext(player));
        deliver();
        assertFalse(OrbitalControlHudClientState.visible());
    }

    @Test
    void aRequestCoversAtMostEightChunksAroundItsCentre() {
        poweredConsole();
        OrbitalControlConsoleOpenPayload.handle(new OrbitalControlConsoleOpenPayload(CONSOLE), PayloadRegistrar.directContext(player));
        PacketDistributor.drainSent();
        var edge = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "Edge"), null);
        level.addNewPlayer(edge);
        edge.setPos(8 * 16 + 15, 1, 0);
        var outside = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "Out"), null);
        level.addNewPlayer(outside);
        outside.setPos(9 * 16 + 1, 1, 0);
        OrbitalTacticalMapRequestPayload.handle(new OrbitalTacticalMapRequestPayload(new ChunkPos(0, 0), 100), PayloadRegistrar.directContext(player));
        var response = (OrbitalTacticalMapResponsePayload) PacketDistributor.drainSent().getFirst().payload();
        assertEquals(8, response.radius());
        assertEquals(List.of(player.getId(), edge.getId()), response.markers().stream().map(OrbitalTacticalMapResponsePayload.Marker::entityId).toList());
    }

    @Test
    void visualsReachTheClientStateAndAnUnknownModeFailsToDecode() {
        var projection = new OrbitalProjectionVisualsPayload(new BlockPos(9, 9, 9), true, 5L);
        OrbitalProjectionVisualsPayload.handle(wire(OrbitalProjectionVisualsPayload.STREAM_CODEC, projection), PayloadRegistrar.directContext(client));
        assertTrue(OrbitalVisualsClientState.projections().contains(projection));
        OrbitalProjectionVisualsPayload.handle(new OrbitalProjectionVisualsPayload(new BlockPos(9, 9, 9), false, 6L), PayloadRegistrar.directContext(client));
        assertFalse(OrbitalVisualsClientState.projections().stream().anyMatch(each -> each.console().equals(new BlockPos(9, 9, 9))));

        for (int strike = 0; strike < 20; strike++) {
            OrbitalAttackVisualsPayload.handle(wire(OrbitalAttackVisualsPayload.STREAM_CODEC,
                    new OrbitalAttackVisualsPayload(OrbitalAttackMode.DIRECTED_ENERGY, BlockPos.ZERO, strike)), PayloadRegistrar.directContext(client));
        }
        assertEquals(OrbitalVisualsClientState.MAX_ATTACKS, OrbitalVisualsClientState.attacks().size());
        assertEquals(19L, OrbitalVisualsClientState.attacks().getLast().revision());
        var buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY, ConnectionType.OTHER);
        buffer.writeByte(OrbitalAttackMode.values().length);
        assertThrows(RuntimeException.class, () -> OrbitalAttackVisualsPayload.STREAM_CODEC.decode(buffer));
    }
}
