package com.cyledex.data_energistics.mixin.viewer.emi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.cyledex.data_energistics.client.terminal.TerminalOverlayClient;
import com.cyledex.data_energistics.common.network.packets.terminal.TerminalRequestPayload;
import com.cyledex.data_energistics.common.network.packets.terminal.TerminalSnapshotPayload;
import com.mojang.authlib.GameProfile;

import dev.emi.emi.screen.EmiScreenManager;

import java.lang.reflect.Method;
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
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jspecify.annotations.Nullable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** EMI under the terminal overlay, as the mixin hooks it: a press the overlay owns, and only its release, skip EMI. */
class PlayerTerminalInputMixinTest {
    private static @Nullable Object run(String handler, double x, double y, int button) throws Exception {
        Method method = PlayerTerminalInputMixin.class.getDeclaredMethod(handler, double.class, double.class, int.class, CallbackInfoReturnable.class);
        method.setAccessible(true);
        var result = new CallbackInfoReturnable<Boolean>(handler, true);
        method.invoke(null, x, y, button, result);
        return result.isCancelled() ? result.getReturnValue() : null;
    }

    @Test
    void ownedPressAndItsOneReleaseAreKeptFromEmi(@TempDir Path game) throws Exception {
        System.setProperty("fml.gameDir", game.toString());
        StandInLoader.start(Dist.CLIENT);
        var minecraft = Minecraft.getInstance();
        var level = new ClientLevel(Level.OVERWORLD);
        minecraft.level = level;
        minecraft.player = new LocalPlayer(level, new GameProfile(UUID.randomUUID(), "Alice"));
        minecraft.setConnection(new ClientPacketListener());
        var menu = minecraft.player.inventoryMenu;
        var screen = new AbstractContainerScreen<>(menu, minecraft.player.getInventory(), Component.literal("inventory")) {
            @Override
            protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
            }
        };
        screen.init(minecraft, 400, 300);
        minecraft.screen = screen;
        PacketDistributor.drainSent();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        var session = PacketDistributor.drainSent().stream().map(sent -> sent.payload())
                .filter(TerminalRequestPayload.class::isInstance).map(TerminalRequestPayload.class::cast).findFirst().orElseThrow().sessionId();
        var snapshot = new CompoundTag();
        snapshot.putBoolean("enabled", true);
        snapshot.putBoolean("connected", true);
        snapshot.putString("workspace", "crafting");
        var magnet = new CompoundTag();
        magnet.putString("mode", "OFF");
        snapshot.put("magnet", magnet);
        TerminalOverlayClient.receive(new TerminalSnapshotPayload(menu.containerId, session, 0, snapshot));
        var area = TerminalOverlayClient.exclusionAreas(screen).getFirst();
        double x = area.getX() + 1;
        double y = area.getY() + 1;

        EmiScreenManager.search.setFocused(true);
        assertEquals(false, run("dataEnergistics$keepTerminalPress", x, y, 1), "EMI is told it handled nothing");
        assertFalse(EmiScreenManager.search.isFocused(), "EMI's search gives up the focus");
        assertNull(run("dataEnergistics$keepTerminalRelease", x, y, 0), "another button's release reaches EMI");
        assertEquals(false, run("dataEnergistics$keepTerminalRelease", x, y, 1));
        assertNull(run("dataEnergistics$keepTerminalRelease", x, y, 1), "a second release of the button reaches EMI");
        assertNull(run("dataEnergistics$keepTerminalPress", -50, -50, 1), "a press outside the overlay reaches EMI");
        assertNull(run("dataEnergistics$keepTerminalRelease", -50, -50, 1));
    }
}
