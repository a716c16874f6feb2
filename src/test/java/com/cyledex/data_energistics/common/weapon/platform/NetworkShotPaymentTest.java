/*
 * Checks that a weapon platform shot is paid from an AE grid reached through a quantum entangled
 * singularity that the player carries. One server and one grid are made once and registered under
 * FREQUENCY. Each test builds a player holding a singularity set to that frequency and resolves a
 * TerminalConnection from it. It then stocks the grid with energy or ammunition keys before
 * calling NetworkShotPayment.pay, capturing a PlatformNetworkSnapshot, or ticking the world. GRID
 * is shared by every test, so each test drains its energy at the end. Only the snapshot test
 * removes the items it inserted, so ammunition can carry over between tests.
 */
package com.cyledex.data_energistics.common.weapon.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.ids.AEComponents;
import appeng.core.definitions.AEItems;
import appeng.me.Grid;

import com.cyledex.data_energistics.QuantumBridges;
import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.terminal.player.connection.TerminalConnection;
import com.cyledex.data_energistics.common.terminal.player.connection.TerminalQuantumAccess;
import com.cyledex.data_energistics.common.weapon.platform.flight.FloatingGunFlight;
import com.cyledex.data_energistics.common.weapon.platform.model.GunAmmunition;
import com.cyledex.data_energistics.common.weapon.platform.network.NetworkShotPayment;
import com.cyledex.data_energistics.common.weapon.platform.protocol.PlatformNetworkSnapshot;
import com.cyledex.data_energistics.common.weapon.platform.storage.WeaponPlatformInventory;
import com.cyledex.data_energistics.integration.ae.ae2.key.DataKey;
import com.cyledex.data_energistics.integration.ae.ae2.key.EchoKey;
import com.lowdragmc.lowdraglib2.networking.rpc.RPCPacketDistributor;
import com.mojang.serialization.JsonOps;
import com.mojang.authlib.GameProfile;

import it.unimi.dsi.fastutil.longs.LongList;

import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A shot paid from the grid that the player's carried singularity links to. */
class NetworkShotPaymentTest {
    /**
     * The singularity id that links players to GRID; the unlinked test uses FREQUENCY + 1 as a
     * frequency with no grid behind it.
     */
    static final long FREQUENCY = 42;
    /**
     * Shared by all tests in this class; its 100_000 capacity is what the snapshot reports as
     * capacity.
     */
    static final Grid GRID = new Grid(Long.MAX_VALUE, 100_000);
    static MinecraftServer server;

    @BeforeAll
    static void start(@TempDir Path world) throws Exception {
        StandInLoader.start(Dist.DEDICATED_SERVER);
        server = new MinecraftServer(world);
        // Without this registration TerminalQuantumAccess.resolve finds no grid for a singularity
        // set to FREQUENCY.
        QuantumBridges.register(server.overworld(), FREQUENCY, GRID);
    }

    /**
     * The player gets a random UUID and is not added to the level; resolve only needs the
     * singularity in the inventory.
     */
    static ServerPlayer linkedPlayer() {
        var player = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "owner"), null);
        var singularity = AEItems.QUANTUM_ENTANGLED_SINGULARITY.stack();
        singularity.set(AEComponents.ENTANGLED_SINGULARITY_ID, FREQUENCY);
        // Slot 5 is an ordinary main-inventory slot, so the singularity does not have to be held
        // or equipped to link.
        player.getInventory().items.set(5, singularity);
        return player;
    }

    @Test
    void shotPaysEnergyAndAmmunitionThroughTheCarriedSingularity() {
        var player = linkedPlayer();
        TerminalConnection link = TerminalQuantumAccess.resolve(player);
        assertNotNull(link);
        assertSame(GRID, link.grid());
        GRID.getEnergyService().injectPower(10_000, Actionable.MODULATE);
        // Three binary units go in; the shot consumes one, so the SIMULATE extract of up to 10
        // then reports the 2 that remain without removing them.
        link.storage().insert(DataKey.of(), 3, Actionable.MODULATE, link.source());
        var platform = new ItemStack(DEItems.DIGITAL_WEAPON_PLATFORM);
        var fired = new AtomicReference<GunAmmunition>();

        // A 240 AE shot with binary ammunition returns the ammunition it actually paid and hands
        // the same value to the fire callback; stored energy goes from 10_000 to 9_760.
        assertEquals(GunAmmunition.BINARY, NetworkShotPayment.pay(platform, link, 240, GunAmmunition.BINARY, false, fired::set));
        assertEquals(GunAmmunition.BINARY, fired.get());
        assertEquals(2, link.storage().extract(DataKey.of(), 10, Actionable.SIMULATE, link.source()));
        assertEquals(10_000 - 240, GRID.getEnergyService().getStoredPower(), 1e-9);
        // A successful shot leaves no refund record on the platform stack.
        assertFalse(platform.has(DEDataComponents.PLATFORM_REFUNDS));
        // Extracting 100_000, the full capacity, empties the grid for the next test; the 2 binary
        // units stay in storage.
        GRID.getEnergyService().extractAEPower(100_000, Actionable.MODULATE, PowerMultiplier.ONE);
    }

    @Test
    void shortAmmunitionFallsBackToAeUnlessMedicalAndFailedShotsAreRefunded() {
        var player = linkedPlayer();
        var link = TerminalQuantumAccess.resolve(player);
        assertNotNull(link);
        GRID.getEnergyService().injectPower(1000, Actionable.MODULATE);
        var platform = new ItemStack(DEItems.DIGITAL_WEAPON_PLATFORM);
        // No echo in the network.
        assertNull(NetworkShotPayment.pay(platform, link, 100, GunAmmunition.ECHO, true, ammunition -> {}));
        // With the flag false, the same echo request falls back to AE and charges 100 of the 1000
        // stored, leaving 900.
        assertEquals(GunAmmunition.AE, NetworkShotPayment.pay(platform, link, 100, GunAmmunition.ECHO, false, ammunition -> {}));
        assertEquals(900, GRID.getEnergyService().getStoredPower(), 1e-9);
        // A shot that throws while firing gives its energy back.
        assertThrows(IllegalStateException.class, () -> NetworkShotPayment.pay(platform, link, 100, GunAmmunition.AE, false, ammunition -> {
            throw new IllegalStateException("misfire");
        }));
        assertEquals(900, GRID.getEnergyService().getStoredPower(), 1e-9);
        assertFalse(platform.has(DEDataComponents.PLATFORM_REFUNDS));
        // Too little energy: nothing is taken.
        assertNull(NetworkShotPayment.pay(platform, link, 5000, GunAmmunition.AE, false, ammunition -> {}));
        assertEquals(900, GRID.getEnergyService().getStoredPower(), 1e-9);
        GRID.getEnergyService().extractAEPower(100_000, Actionable.MODULATE, PowerMultiplier.ONE);
    }

    @Test
    void networkSnapshotReportsTheLinkedGridsFrequencyEnergyAndAmmunition() {
        var link = TerminalQuantumAccess.resolve(linkedPlayer());
        assertNotNull(link);
        // Earlier tests can leave ammunition in the shared grid, such as the two binary units
        // above, so counts are compared against this baseline.
        var before = PlatformNetworkSnapshot.capture(link).ammunition();
        GRID.getEnergyService().injectPower(5000, Actionable.MODULATE);
        link.storage().insert(DataKey.of(), 7, Actionable.MODULATE, link.source());
        link.storage().insert(EchoKey.of(), 3, Actionable.MODULATE, link.source());

        var snapshot = PlatformNetworkSnapshot.capture(link);
        assertEquals(FREQUENCY, snapshot.frequency());
        assertEquals(5000, snapshot.stored(), 1e-9);
        // Capacity comes from the 100_000 given to the Grid constructor, independent of how much
        // is stored.
        assertEquals(100_000, snapshot.capacity(), 1e-9);
        assertTrue(snapshot.input() > 0);
        // One count per keyed ammunition, in GunAmmunition's order: binary, data flow, stellar, echo.
        assertEquals(LongList.of(before.getLong(0) + 7, before.getLong(1), before.getLong(2), before.getLong(3) + 3), snapshot.ammunition());
        // It reaches the client through its codec.
        var sent = PlatformNetworkSnapshot.CODEC.encodeStart(JsonOps.INSTANCE, snapshot).getOrThrow();
        // The JSON round trip must give back an equal record, so every field of the snapshot
        // survives the codec.
        assertEquals(snapshot, PlatformNetworkSnapshot.CODEC.parse(JsonOps.INSTANCE, sent).getOrThrow());

        // Removes exactly what was inserted and empties the energy, restoring the shared grid.
        link.storage().extract(DataKey.of(), 7, Actionable.MODULATE, link.source());
        link.storage().extract(EchoKey.of(), 3, Actionable.MODULATE, link.source());
        GRID.getEnergyService().extractAEPower(100_000, Actionable.MODULATE, PowerMultiplier.ONE);
    }

    @Test
    void noSingularityOrAnUnknownFrequencyGivesNoLink() {
        var player = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "unlinked"), null);
        // With no singularity anywhere in the inventory there is no link.
        assertNull(TerminalQuantumAccess.resolve(player));
        var singularity = AEItems.QUANTUM_ENTANGLED_SINGULARITY.stack();
        singularity.set(AEComponents.ENTANGLED_SINGULARITY_ID, FREQUENCY + 1);
        // The offhand is searched too, but FREQUENCY + 1 has no registered grid, so resolve still
        // returns null.
        player.getInventory().offhand.set(0, singularity);
        assertNull(TerminalQuantumAccess.resolve(player));
        // carried finds the offhand stack by frequency whether or not a grid is registered for it.
        assertSame(singularity, TerminalQuantumAccess.carried(player, FREQUENCY + 1));
    }

    /**
     * A minimal Mob marked Enemy, so the platform picks it as a target in the ticking test.
     */
    static final class Hostile extends Mob implements Enemy {
        Hostile(EntityType<Hostile> type, Level level) {
            super(type, level);
        }
    }

    /** The worn platform ticking with its linked player: its guns deploy, pick the hostile, pay from the grid and fire. */
    @Test
    void wornPlatformDeploysItsGunsAndShootsAHostileWithPaidAmmunition() {
        var player = linkedPlayer();
        var level = server.overworld();
        // The player must be in the level for the guns' flight entities to spawn around it and for
        // the hostile to be found nearby.
        level.addNewPlayer(player);
        var platform = new ItemStack(DEItems.DIGITAL_WEAPON_PLATFORM);
        var inventory = new WeaponPlatformInventory(platform);
        // A chip plus guns in slots 0 and 1; the two guns are why exactly two FloatingGunFlight
        // entities are expected.
        inventory.insertItem(WeaponPlatformInventory.CHIP_SLOT, new ItemStack(DEItems.COMPLEXIFIED_BIOCHIPS), false);
        inventory.insertItem(0, new ItemStack(DEItems.DIGITAL_FLOATING_GUN), false);
        inventory.insertItem(1, new ItemStack(DEItems.DIGITAL_FLOATING_GUN), false);
        // Wearing the platform on the head is what makes it tick with the player.
        player.setItemSlot(EquipmentSlot.HEAD, platform);
        var link = TerminalQuantumAccess.resolve(player);
        assertNotNull(link);
        GRID.getEnergyService().injectPower(50_000, Actionable.MODULATE);
        link.storage().insert(DataKey.of(), 100, Actionable.MODULATE, link.source());
        // The entity type is built inline at 0.6 by 1.9 blocks and placed 4 blocks along x, within
        // reach of the guns.
        var hostile = new Hostile(EntityType.Builder.<Hostile>of(Hostile::new, MobCategory.MONSTER).sized(0.6F, 1.9F).build("hostile"), level);
        hostile.setPos(4, 0, 0);
        level.addFreshEntity(hostile);

        // Forty rounds of server tick plus player tick give the guns time to deploy, pick the
        // target and fire.
        for (int tick = 0; tick < 40; tick++) {
            server.tickServer(() -> true);
            player.tick();
        }
        assertEquals(2, level.getEntitiesOfClass(FloatingGunFlight.class, player.getBoundingBox().inflate(16)).size());
        assertTrue(GRID.getEnergyService().getStoredPower() < 50_000, "shots drew energy");
        // The hostile counts as hit if it lost health or was killed outright.
        assertTrue(hostile.getHealth() < hostile.getMaxHealth() || !hostile.isAlive(), "the hostile was hit");
        // The owner must have received at least one RPC with the platform snapshot id during the
        // ticks.
        assertTrue(RPCPacketDistributor.received(player).stream()
                .anyMatch(call -> call.id().equals("data_energistics:weapon_platform_snapshot")), "the owner got snapshots");
        // Runs one more player tick with the head slot empty before the grid is drained.
        player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        player.tick();
        GRID.getEnergyService().extractAEPower(100_000, Actionable.MODULATE, PowerMultiplier.ONE);
    }
}
