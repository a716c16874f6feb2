/*
 * Hooks four static EmiScreenManager methods at their head. Presses claimed by the terminal
 * overlay are refused to EMI, and the button is stored so that the matching release is refused
 * too. Hovered-ingredient and text-focus queries are answered by the terminal when it has an
 * answer; otherwise EMI's own code runs.
 */
package com.cyledex.data_energistics.mixin.viewer.emi;

import com.cyledex.data_energistics.client.terminal.TerminalOverlayClient;
import com.cyledex.data_energistics.integration.viewer.emi.ingredient.PatternEncodingGenericStackEmiProvider;

import dev.emi.emi.EmiPort;
import dev.emi.emi.api.stack.EmiStackInteraction;
import dev.emi.emi.screen.EmiScreenManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.screens.Screen;

import org.jspecify.annotations.NullMarked;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps mouse presses owned by the terminal overlay, and their matching release,
 * away from EMI's screen manager.
 */
@NullMarked
@Mixin(value = EmiScreenManager.class, remap = false)
public abstract class PlayerTerminalInputMixin {
    /**
     * Button of the press the terminal claimed, or -1 when none is held. Every press overwrites
     * it.
     */
    @Unique
    private static int dataEnergistics$terminalButton = -1;

    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private static void dataEnergistics$keepTerminalPress(
            final double mouseX, final double mouseY, final int button,
            final CallbackInfoReturnable<Boolean> result) {
        var screen = Minecraft.getInstance().screen;
        // A press the terminal does not claim resets the field to -1, so a release can no longer
        // be swallowed by an earlier claim.
        dataEnergistics$terminalButton = screen != null
            && TerminalOverlayClient.ownsMouseButton(screen, mouseX, mouseY, button)
            ? button
            : -1;
        if (dataEnergistics$terminalButton != -1) {
            // Drops focus from EMI's search field, so it does not keep keyboard focus while the
            // terminal takes the press.
            EmiPort.focus(EmiScreenManager.search, false);
            // Cancels EMI's handling and reports the press as not handled by EMI.
            result.setReturnValue(false);
        }
    }

    @Inject(method = "mouseReleased", at = @At("HEAD"), cancellable = true)
    private static void dataEnergistics$keepTerminalRelease(
            final double mouseX, final double mouseY, final int button,
            final CallbackInfoReturnable<Boolean> result) {
        // Example: the terminal claims button 0; a release of button 1 still reaches EMI, while
        // the release of 0 is swallowed and clears the field.
        if (dataEnergistics$terminalButton != button) {
            return;
        }
        dataEnergistics$terminalButton = -1;
        result.setReturnValue(false);
    }

    /** Lets the terminal resolve the hovered ingredient before EMI does. */
    @Inject(method = "getHoveredStack(IIZZ)Ldev/emi/emi/api/stack/EmiStackInteraction;", at = @At("HEAD"), cancellable = true)
    private static void dataEnergistics$useForegroundIngredient(
            final int mouseX, final int mouseY, final boolean notClick, final boolean unused,
            final CallbackInfoReturnable<EmiStackInteraction> result) {
        var screen = Minecraft.getInstance().screen;
        // With no screen open, EMI's own hover lookup runs.
        if (screen == null) {
            return;
        }
        var ingredient = PatternEncodingGenericStackEmiProvider.terminalInteraction(
            screen, mouseX, mouseY, notClick);
        // Only a non-null terminal ingredient cancels EMI's lookup.
        if (ingredient != null) {
            result.setReturnValue(ingredient);
        }
    }

    /**
     * Lets terminal text inputs report their own focus state to EMI.
     */
    @Inject(method = "hasFocusedTextField", at = @At("HEAD"), cancellable = true)
    private static void dataEnergistics$useForegroundTextFocus(
            final ContainerEventHandler top, final int unusedBailDist,
            final CallbackInfoReturnable<Boolean> result) {
        // Only Screen instances can be asked about terminal text inputs; other handlers go to EMI.
        if (!(top instanceof Screen screen)) {
            return;
        }
        var focused = TerminalOverlayClient.recipeViewerTextInputFocus(screen);
        // A null focus means the terminal has no opinion. Either a true or a false answer
        // overrides EMI.
        if (focused != null) {
            result.setReturnValue(focused);
        }
    }

}
