package com.cyledex.data_energistics.mixin.minecraft.client.render.tooltip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyledex.data_energistics.client.terminal.TerminalOverlayClient;
import com.cyledex.data_energistics.common.network.packets.terminal.TerminalRequestPayload;
import com.cyledex.data_energistics.common.network.packets.terminal.TerminalSnapshotPayload;
import com.cyledex.data_energistics.mixin.AppliedMixin;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.ArrayList;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A tooltip over the terminal overlay is held back and drawn after the frame, with the stack it started with. */
class PlayerTerminalTooltipMixinTest {
    @Test
    void aDeferredTooltipIsReplayedAfterTheFrameWithItsOwnStack(@TempDir Path game) throws Throwable {
        System.setProperty("fml.gameDir", game.toString());
        StandInLoader.start(Dist.CLIENT);
        var minecraft = Minecraft.getInstance();
        minecraft.level = new ClientLevel(Level.OVERWORLD);
        var player = minecraft.player = new LocalPlayer(minecraft.level, new GameProfile(UUID.randomUUID(), "Alice"));
        minecraft.setConnection(new ClientPacketListener());
        var screen = new AbstractContainerScreen<>(player.inventoryMenu, player.getInventory(), Component.literal("inventory")) {
            @Override
            protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
            }
        };
        screen.init(minecraft, 400, 300);
        minecraft.screen = screen;
        PacketDistributor.drainSent();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        var session = PacketDistributor.drainSent().stream().map(sent -> sent.payload()).filter(TerminalRequestPayload.class::isInstance)
                .map(TerminalRequestPayload.class::cast).findFirst().orElseThrow().sessionId();
        var snapshot = new CompoundTag();
        snapshot.putBoolean("enabled", true);
        snapshot.putBoolean("connected", true);
        snapshot.putString("workspace", "crafting");
        var magnet = new CompoundTag();
        magnet.putString("mode", "OFF");
        snapshot.put("magnet", magnet);
        TerminalOverlayClient.receive(new TerminalSnapshotPayload(player.inventoryMenu.containerId, session, 0, snapshot));
        assertFalse(TerminalOverlayClient.exclusionAreas(screen).isEmpty());

        var mixin = new AppliedMixin(PlayerTerminalTooltipMixin.class, GuiGraphics.class);
        var field = GuiGraphics.class.getDeclaredField("tooltipStack");
        field.setAccessible(true);
        var graphics = new GuiGraphics();
        var book = new ItemStack(Items.BOOK);
        field.set(graphics, book);
        List<Object> seen = new ArrayList<>();
        List<RenderTooltipEvent.Pre> events = new ArrayList<>();
        // Vanilla's renderTooltipInternal, reduced to what the mixin wraps: the stack it draws and its pre-render event.
        Operation<Void> render = args -> {
            try {
                seen.add(field.get(graphics));
                events.add((RenderTooltipEvent.Pre) mixin.call("dataEnergistics$deferAcceptedTooltip", graphics, book, graphics, 0, 0, 400, 300,
                        List.of(), null, null, (Operation<RenderTooltipEvent.Pre>) pre -> new RenderTooltipEvent.Pre(book, graphics, 0, 0, 400, 300,
                                List.of(), null, null)));
            } catch (Throwable e) {
                throw new AssertionError(e);
            }
            return null;
        };
        NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(screen, graphics, 0, 0, 0));
        mixin.call("dataEnergistics$captureTooltip", graphics, null, List.of(), 0, 0, null, render);
        assertTrue(events.getFirst().isCanceled(), "held back during the frame");

        var string = new ItemStack(Items.STRING);
        field.set(graphics, string);
        NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics, 0, 0, 0));
        assertEquals(List.of(book, book), seen, "replayed with the stack it started with");
        assertSame(events.getFirst(), events.get(1), "the same event, handed back");
        assertFalse(events.get(1).isCanceled());
        assertSame(string, field.get(graphics), "the frame's stack is put back");
    }
}
