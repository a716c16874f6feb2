package com.cyledex.data_energistics.mixin.ae.ae2.client.crafting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.client.gui.implementations.AESubScreen;

import com.cyledex.data_energistics.client.terminal.TerminalOverlayClient;
import com.cyledex.data_energistics.common.network.packets.terminal.TerminalRequestPayload;
import com.cyledex.data_energistics.mixin.AppliedMixin;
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
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** AE2's back button on a native screen the terminal overlay opened asks the overlay to return, once; elsewhere AE2 goes back. */
class PlayerTerminalReturnMixinTest {
    private static <M extends AbstractContainerMenu> AbstractContainerScreen<M> screen(M menu, LocalPlayer player) {
        return new AbstractContainerScreen<>(menu, player.getInventory(), Component.literal("screen")) {
            @Override
            protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
            }
        };
    }

    private static List<String> requests() {
        return PacketDistributor.drainSent().stream().map(sent -> sent.payload()).filter(TerminalRequestPayload.class::isInstance)
                .map(payload -> ((TerminalRequestPayload) payload).action()).toList();
    }

    @Test
    void goBackFromTheOverlaysNativeScreenReturnsToTheTerminal(@TempDir Path game) throws Throwable {
        System.setProperty("fml.gameDir", game.toString());
        StandInLoader.start(Dist.CLIENT);
        var mixin = new AppliedMixin(PlayerTerminalReturnMixin.class, AESubScreen.class);
        var minecraft = Minecraft.getInstance();
        minecraft.level = new ClientLevel(Level.OVERWORLD);
        var player = minecraft.player = new LocalPlayer(minecraft.level, new GameProfile(UUID.randomUUID(), "Alice"));
        minecraft.setConnection(new ClientPacketListener());
        var host = screen(player.inventoryMenu, player);
        host.init(minecraft, 400, 300);
        minecraft.screen = host;
        PacketDistributor.drainSent();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        var session = PacketDistributor.drainSent().stream().map(sent -> sent.payload()).filter(TerminalRequestPayload.class::isInstance)
                .map(TerminalRequestPayload.class::cast).findFirst().orElseThrow().sessionId();

        var plain = new CallbackInfo("goBack", true);
        mixin.call("dataEnergistics$returnToPlayerTerminal", null, plain);
        assertFalse(plain.isCancelled(), "not suspended: AE2's own goBack");

        TerminalOverlayClient.navigation(player.inventoryMenu.containerId, session, "suspend_provider");
        var providerMenu = new AbstractContainerMenu(null, 7) {
            @Override
            public ItemStack quickMoveStack(Player who, int index) {
                return ItemStack.EMPTY;
            }

            @Override
            public boolean stillValid(Player who) {
                return true;
            }
        };
        player.containerMenu = providerMenu;
        var provider = screen(providerMenu, player);
        NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(host, provider));
        minecraft.screen = provider;
        for (int press = 0; press < 2; press++) {
            var back = new CallbackInfo("goBack", true);
            mixin.call("dataEnergistics$returnToPlayerTerminal", null, back);
            assertTrue(back.isCancelled());
        }
        assertEquals(List.of("native_return"), requests(), "asked once per suspension");
    }
}
