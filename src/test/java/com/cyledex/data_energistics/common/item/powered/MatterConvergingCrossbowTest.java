/*
 * Checks the matter converging crossbow's modes and cannon charge through their payloads. On the
 * client, the config screen's selectMode sends a mode payload only for a mode that is researched
 * on the crossbow its player holds. On the server, handling that payload switches the held
 * crossbow's mode and clears its charge, while an unresearched mode changes nothing. The charge
 * payload stores a value only in RAIL mode, limits it to at most 1 and clears it for NaN. send()
 * and charge() round-trip each payload through its stream codec before handle runs it for the
 * given player.
 */
package com.cyledex.data_energistics.common.item.powered;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyledex.data_energistics.client.screen.powered.MatterConvergingCrossbowConfigScreen;
import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.network.packets.action.CannonChargePayload;
import com.cyledex.data_energistics.common.network.packets.action.MatterConvergingCrossbowModePayload;
import com.cyledex.data_energistics.common.research.item.ItemResearchUpgrades;
import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.connection.ConnectionType;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The matter converging crossbow started with the mod: its modes, switched from the config screen. */
class MatterConvergingCrossbowTest {
    @BeforeAll
    static void start() throws Exception {
        // Loads the mod once for the class on the dedicated-server side before any crossbow stack
        // is built.
        StandInLoader.start(Dist.DEDICATED_SERVER);
    }

    /**
     * Encodes and decodes the mode payload so handle gets the decoded copy, as it would from the
     * network.
     */
    private static void send(MatterConvergingCrossbowMode mode, ServerPlayer player) {
        var buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY, ConnectionType.OTHER);
        MatterConvergingCrossbowModePayload.STREAM_CODEC.encode(buffer, new MatterConvergingCrossbowModePayload(mode));
        MatterConvergingCrossbowModePayload.handle(MatterConvergingCrossbowModePayload.STREAM_CODEC.decode(buffer),
                PayloadRegistrar.directContext(player));
    }

    @Test
    void configScreenSwitchesToResearchedModesOnly() {
        ItemStack crossbow = DEItems.MATTER_CONVERGING_CROSSBOW.toStack();
        // Only RAIL is researched. The stack starts in GRENADE mode, which mode() reports until a
        // switch, and carries a 0.5 charge so the tests can see whether a switch clears it.
        crossbow.set(DEDataComponents.RESEARCH_UPGRADES.get(),
                ItemResearchUpgrades.EMPTY.with(MatterConvergingCrossbowMode.RAIL.researchId()));
        crossbow.set(DEDataComponents.CANNON_CHARGE.get(), 0.5F);
        assertNotNull(crossbow.getCapability(Capabilities.EnergyStorage.ITEM));
        var player = new ServerPlayer(new GameProfile(UUID.randomUUID(), "Steve"));
        player.setItemInHand(InteractionHand.OFF_HAND, crossbow);

        // The client's config screen sends only a researched mode of the crossbow its player holds.
        var client = new LocalPlayer(new GameProfile(player.getUUID(), "Steve"));
        // The client player holds a copy of the crossbow, so the screen reads the same research
        // without sharing the server's stack.
        client.setItemInHand(InteractionHand.OFF_HAND, crossbow.copy());
        // The screen reads the player from Minecraft.getInstance(); it is set here and cleared
        // after the screen checks, so nothing later sees this client player.
        Minecraft.getInstance().player = client;
        // Drains earlier sends so the list below holds only what selectMode sent.
        PacketDistributor.drainSent();
        var screen = new MatterConvergingCrossbowConfigScreen();
        // An unresearched mode answers false and sends nothing; RAIL answers true and sends
        // exactly one payload.
        assertFalse(screen.selectMode(MatterConvergingCrossbowMode.CROSSBOW));
        assertTrue(screen.selectMode(MatterConvergingCrossbowMode.RAIL));
        assertEquals(List.of(new MatterConvergingCrossbowModePayload(MatterConvergingCrossbowMode.RAIL)),
                PacketDistributor.drainSent().stream().map(PacketDistributor.Sent::payload).toList());
        Minecraft.getInstance().player = null;

        // CROSSBOW is not researched: nothing changes, the charge stays.
        send(MatterConvergingCrossbowMode.CROSSBOW, player);
        // The off-hand is read back after handling, and it is still in GRENADE with its 0.5
        // charge.
        ItemStack held = player.getItemInHand(InteractionHand.OFF_HAND);
        assertEquals(MatterConvergingCrossbowMode.GRENADE, MatterConvergingCrossbowItem.mode(held));
        assertEquals(0.5F, held.get(DEDataComponents.CANNON_CHARGE.get()));

        // RAIL is: the off-hand crossbow switches and drops its charge.
        send(MatterConvergingCrossbowMode.RAIL, player);
        held = player.getItemInHand(InteractionHand.OFF_HAND);
        assertEquals(MatterConvergingCrossbowMode.RAIL, MatterConvergingCrossbowItem.mode(held));
        assertNull(held.get(DEDataComponents.CANNON_CHARGE.get()));
        // GRENADE counts as locked because RAIL is the only mode in the research list.
        assertFalse(MatterConvergingCrossbowItem.isModeUnlocked(held, MatterConvergingCrossbowMode.GRENADE));
    }

    /**
     * Round-trips the charge payload through its codec before handling it for the player.
     */
    private static void charge(float charge, ServerPlayer player) {
        var buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY, ConnectionType.OTHER);
        CannonChargePayload.STREAM_CODEC.encode(buffer, new CannonChargePayload(charge));
        CannonChargePayload.handle(CannonChargePayload.STREAM_CODEC.decode(buffer), PayloadRegistrar.directContext(player));
    }

    @Test
    void onlyARailCrossbowKeepsItsChargeBetweenZeroAndOne() {
        // A fresh crossbow is in GRENADE mode, which keeps no charge.
        ItemStack crossbow = DEItems.MATTER_CONVERGING_CROSSBOW.toStack();
        var player = new ServerPlayer(new GameProfile(UUID.randomUUID(), "Alex"));
        player.setItemInHand(InteractionHand.MAIN_HAND, crossbow);
        charge(0.4F, player);
        assertNull(player.getMainHandItem().get(DEDataComponents.CANNON_CHARGE.get()), "grenade mode keeps no charge");

        // Setting the mode component directly, by RAIL's id, switches the mode without the
        // research check the mode payload makes.
        crossbow.set(DEDataComponents.MATTER_CONVERGING_CROSSBOW_MODE.get(), MatterConvergingCrossbowMode.RAIL.id());
        charge(0.4F, player);
        assertEquals(0.4F, player.getMainHandItem().get(DEDataComponents.CANNON_CHARGE.get()));
        // 7.0 is above the range, so it is stored as 1.0.
        charge(7.0F, player);
        assertEquals(1.0F, player.getMainHandItem().get(DEDataComponents.CANNON_CHARGE.get()));
        // NaN is not clamped; the charge is removed entirely.
        charge(Float.NaN, player);
        assertNull(player.getMainHandItem().get(DEDataComponents.CANNON_CHARGE.get()));
    }
}
