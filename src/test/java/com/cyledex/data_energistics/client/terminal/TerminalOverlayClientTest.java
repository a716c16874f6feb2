/*
 * Runs TerminalOverlayClient through the event bus on a real container screen. The first client
 * tick sends an open request for a new session, a snapshot carrying that session's id builds the
 * overlay over the screen, 40 idle ticks bring a refresh request, and the screen's closing event
 * sends close and removes the overlay. Sent packets are read back with
 * PacketDistributor.drainSent, so each read sees only what was sent since the last one.
 */
package com.cyledex.data_energistics.client.terminal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyledex.data_energistics.common.network.packets.terminal.TerminalRequestPayload;
import com.cyledex.data_energistics.common.network.packets.terminal.TerminalSnapshotPayload;
import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The overlay on a container screen, as the client start registers it: session opened, UI built, closed. */
class TerminalOverlayClientTest {
    /**
     * Sets the game directory property first, then starts the client side.
     */
    @BeforeAll
    static void start(@TempDir Path game) throws Exception {
        System.setProperty("fml.gameDir", game.toString());
        StandInLoader.start(Dist.CLIENT);
    }

    /**
     * Keeps only terminal request payloads from the packets sent since the last drain.
     */
    private static List<TerminalRequestPayload> requests() {
        return PacketDistributor.drainSent().stream().map(sent -> sent.payload())
                .filter(TerminalRequestPayload.class::isInstance).map(TerminalRequestPayload.class::cast).toList();
    }

    @Test
    void overlayOpensItsSessionBuildsFromTheSnapshotAndClosesWithTheScreen() {
        // A level, a player and a connection are set so that the overlay has a player and a way to
        // send requests.
        var minecraft = Minecraft.getInstance();
        var level = new ClientLevel(Level.OVERWORLD);
        minecraft.level = level;
        minecraft.player = new LocalPlayer(level, new GameProfile(UUID.randomUUID(), "Alice"));
        minecraft.setConnection(new ClientPacketListener());
        InventoryMenu menu = minecraft.player.inventoryMenu;
        // An anonymous screen with an empty background, used only to give the overlay a container
        // screen to attach to.
        var screen = new AbstractContainerScreen<>(menu, minecraft.player.getInventory(), Component.literal("inventory")) {
            @Override
            protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
            }
        };
        screen.init(minecraft, 400, 300);
        minecraft.screen = screen;
        // Discards the packets sent during setup, so the first read below sees only the tick's
        // open request.
        PacketDistributor.drainSent();

        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        var open = requests();
        // The first tick sends exactly one request: open, with sequence 0.
        assertEquals(1, open.size());
        assertEquals("open", open.getFirst().action());
        assertEquals(0, open.getFirst().sequence());

        var snapshot = TerminalOverlayUiTest.enabled(new CompoundTag());
        // A snapshot of another session is dropped; the session's own builds the overlay over the screen.
        TerminalOverlayClient.receive(new TerminalSnapshotPayload(menu.containerId, UUID.randomUUID(), 0, snapshot));
        // With no exclusion areas there is no overlay, so the snapshot with the wrong session id
        // was ignored.
        assertTrue(TerminalOverlayClient.exclusionAreas(screen).isEmpty());
        TerminalOverlayClient.receive(new TerminalSnapshotPayload(menu.containerId, open.getFirst().sessionId(), 0, snapshot));
        var area = TerminalOverlayClient.exclusionAreas(screen).getFirst();
        // A point one pixel inside the overlay's first exclusion area counts as over the overlay.
        assertTrue(TerminalOverlayClient.contains(screen, area.getX() + 1, area.getY() + 1));

        // Idle for 40 ticks, it asks for a refresh; closing the screen closes the session.
        for (int tick = 0; tick < 40; tick++) NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        assertEquals(List.of("refresh"), requests().stream().map(TerminalRequestPayload::action).toList());
        NeoForge.EVENT_BUS.post(new ScreenEvent.Closing(screen));
        minecraft.screen = null;
        assertEquals(List.of("close"), requests().stream().map(TerminalRequestPayload::action).toList());
        // After close, the same point is no longer over any overlay.
        assertFalse(TerminalOverlayClient.contains(screen, area.getX() + 1, area.getY() + 1));
    }
}
