package com.cyledex.data_energistics.mixin.ae.ae2.client.crafting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.client.gui.implementations.AESubScreen;

import com.cyledex.data_energistics.client.terminal.TerminalOverlayClient;
import com.cyledex.data_energistics.client.terminal.TerminalOverlays;
import com.cyledex.data_energistics.common.network.packets.terminal.TerminalRequestPayload;
import com.cyledex.data_energistics.mixin.AppliedMixin;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.ChestMenu;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** AE2's back button on a native screen the terminal overlay opened asks the overlay to return, once; elsewhere AE2 goes back. */
class PlayerTerminalReturnMixinTest {
    private static List<String> requests() {
        return PacketDistributor.drainSent().stream().map(sent -> sent.payload()).filter(TerminalRequestPayload.class::isInstance)
                .map(payload -> ((TerminalRequestPayload) payload).action()).toList();
    }

    @Test
    void goBackFromTheOverlaysNativeScreenReturnsToTheTerminal(@TempDir Path game) throws Throwable {
        var opened = TerminalOverlays.open(game);
        var mixin = new AppliedMixin(PlayerTerminalReturnMixin.class, AESubScreen.class);
        var minecraft = Minecraft.getInstance();
        var player = minecraft.player;

        var plain = new CallbackInfo("goBack", true);
        mixin.call("dataEnergistics$returnToPlayerTerminal", null, plain);
        assertFalse(plain.isCancelled(), "not suspended: AE2's own goBack");

        TerminalOverlayClient.navigation(player.inventoryMenu.containerId, opened.session(), "suspend_provider");
        var providerMenu = ChestMenu.threeRows(7, player.getInventory(), new SimpleContainer(27));
        player.containerMenu = providerMenu;
        var provider = TerminalOverlays.screen(providerMenu);
        NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(opened.host(), provider));
        minecraft.screen = provider;
        for (int press = 0; press < 2; press++) {
            var back = new CallbackInfo("goBack", true);
            mixin.call("dataEnergistics$returnToPlayerTerminal", null, back);
            assertTrue(back.isCancelled());
        }
        assertEquals(List.of("native_return"), requests(), "asked once per suspension");
    }
}
