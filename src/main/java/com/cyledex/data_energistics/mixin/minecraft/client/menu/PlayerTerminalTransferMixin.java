/*
 * Before the client handles an inventory click, TerminalOverlayClient gets the chance to treat it
 * as a quick move into the network. When it returns true, the click is cancelled at the head, so
 * Vanilla's click handling never runs.
 */
package com.cyledex.data_energistics.mixin.minecraft.client.menu;

import com.cyledex.data_energistics.client.terminal.TerminalOverlayClient;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;

import org.jspecify.annotations.NullMarked;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@NullMarked
@Mixin(MultiPlayerGameMode.class)
public abstract class PlayerTerminalTransferMixin {
    @Inject(method = "handleInventoryMouseClick", at = @At("HEAD"), cancellable = true)
    private void dataEnergistics$quickMoveToTerminal(
            int containerId, int slotId, int button, ClickType clickType,
            Player player, CallbackInfo callback) {
        // All click arguments are passed through unchanged. A false result leaves Vanilla handling
        // in place.
        if (TerminalOverlayClient.quickMoveToNetwork(containerId, slotId, button, clickType, player)) callback.cancel();
    }
}
