/*
 * Hooks the static goBack of AE2 sub-screens. Before AE2's own back navigation, the current screen
 * is offered to TerminalOverlayClient.requestTerminalReturn, and a true result cancels the call so
 * AE2's navigation is skipped.
 */
package com.cyledex.data_energistics.mixin.ae.ae2.client.crafting;

import appeng.client.gui.implementations.AESubScreen;

import com.cyledex.data_energistics.client.terminal.TerminalOverlayClient;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AESubScreen.class, remap = false)
public abstract class PlayerTerminalReturnMixin {
    @Inject(method = "goBack", at = @At("HEAD"), cancellable = true)
    private static void dataEnergistics$returnToPlayerTerminal(CallbackInfo callback) {
        if (TerminalOverlayClient.requestTerminalReturn(Minecraft.getInstance().screen)) {
            callback.cancel();
        }
    }
}
