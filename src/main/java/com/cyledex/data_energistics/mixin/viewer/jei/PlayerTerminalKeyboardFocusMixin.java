/*
 * Overrides JEI's check for whether a container text field has focus, using the terminal overlay's
 * answer when it has one. recipeViewerTextInputFocus returns a nullable Boolean. Null leaves JEI's
 * own check to run, while true or false becomes the result and skips it.
 */
package com.cyledex.data_energistics.mixin.viewer.jei;

import com.cyledex.data_energistics.client.terminal.TerminalOverlayClient;

import mezz.jei.gui.input.ClientInputHandler;

import net.minecraft.client.gui.screens.Screen;

import org.jspecify.annotations.NullMarked;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@NullMarked
@Mixin(value = ClientInputHandler.class, remap = false)
public abstract class PlayerTerminalKeyboardFocusMixin {
    @Inject(method = "isContainerTextFieldFocused", at = @At("HEAD"), cancellable = true)
    private void dataEnergistics$useForegroundTextFocus(Screen screen, CallbackInfoReturnable<Boolean> cir) {
        var focused = TerminalOverlayClient.recipeViewerTextInputFocus(screen);
        if (focused != null) {
            cir.setReturnValue(focused);
        }
    }
}
