/*
 * Starts a client-side game with a level, a local player and a connection, shows the player's
 * inventory as the host screen, and posts one client tick so that the terminal overlay sends its
 * session request. open reads the session id back from the payloads sent during that tick. Opened
 * pairs the host screen with that session. build then answers with a snapshot, so open must come
 * first, because the session only exists once that request has gone out.
 */
package com.cyledex.data_energistics.client.terminal;

import com.cyledex.data_energistics.common.network.packets.terminal.TerminalRequestPayload;
import com.cyledex.data_energistics.common.network.packets.terminal.TerminalSnapshotPayload;
import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

/** The player terminal's overlay opened over the local player's inventory screen, for the terminal mixins' tests. */
public final class TerminalOverlays {
    /**
     * Pairs the host screen with the session id taken from the first TerminalRequestPayload sent
     * by the tick in open.
     */
    public record Opened(AbstractContainerScreen<InventoryMenu> host, UUID session) {
        /** Hands the session an online snapshot, so the overlay builds its UI and its exclusion areas. */
        public void build() {
            // The snapshot carries the host menu's container id and the session from open, the
            // same pair the overlay asked with, and an enabled tag from TerminalOverlayUiTest.
            TerminalOverlayClient.receive(new TerminalSnapshotPayload(host.getMenu().containerId, session, 0,
                    TerminalOverlayUiTest.enabled(new CompoundTag())));
        }
    }

    /**
     * Only static helpers; never instantiated.
     */
    private TerminalOverlays() {
    }

    /** Starts the client with a player, shows its inventory as the host screen and lets a client tick open the session. */
    public static Opened open(Path game) throws IOException {
        // Set before the start, so the files the start and the overlay write go under the given
        // folder.
        System.setProperty("fml.gameDir", game.toString());
        StandInLoader.start(Dist.CLIENT);
        var minecraft = Minecraft.getInstance();
        // Level, player and connection are in place before the host screen is made, because
        // screen() reads the player's inventory from the Minecraft instance.
        minecraft.level = new ClientLevel(Level.OVERWORLD);
        var player = minecraft.player = new LocalPlayer(minecraft.level, new GameProfile(UUID.randomUUID(), "Alice"));
        minecraft.setConnection(new ClientPacketListener());
        var host = screen(player.inventoryMenu);
        host.init(minecraft, 400, 300);
        minecraft.screen = host;
        // Empties what was sent before, so the search below sees only the payloads from this tick.
        PacketDistributor.drainSent();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        // If the tick sent no TerminalRequestPayload, orElseThrow fails the open with
        // NoSuchElementException.
        return new Opened(host, PacketDistributor.drainSent().stream().map(sent -> sent.payload())
                .filter(TerminalRequestPayload.class::isInstance).map(TerminalRequestPayload.class::cast).findFirst().orElseThrow().sessionId());
    }

    /** A plain container screen over the menu, for the local player. */
    public static <M extends AbstractContainerMenu> AbstractContainerScreen<M> screen(M menu) {
        return new AbstractContainerScreen<>(menu, Minecraft.getInstance().player.getInventory(), Component.literal("screen")) {
            @Override
            protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
            }
        };
    }
}
