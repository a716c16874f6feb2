/*
 * Runs at the head of EMI's getStackAt and asks PatternEncodingGenericStackEmiProvider for a
 * terminal ingredient under the cursor, passing the same screen, position and notClick flag.
 */
package com.cyledex.data_energistics.mixin.viewer.emi;

import com.cyledex.data_energistics.integration.viewer.emi.ingredient.PatternEncodingGenericStackEmiProvider;

import dev.emi.emi.api.stack.EmiStackInteraction;
import dev.emi.emi.registry.EmiStackProviders;

import net.minecraft.client.gui.screens.Screen;

import org.jspecify.annotations.NullMarked;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets the terminal answer EMI ingredient lookups before EMI's own stack providers.
 */
@NullMarked
@Mixin(value = EmiStackProviders.class, remap = false)
public abstract class PlayerTerminalIngredientMixin {
    /**
     * Setting a return value on this cancellable callback ends getStackAt before EMI's own lookup.
     */
    @Inject(method = "getStackAt", at = @At("HEAD"), cancellable = true)
    private static void dataEnergistics$resolveTerminalIngredient(
            final Screen screen, final int mouseX, final int mouseY, final boolean notClick,
            final CallbackInfoReturnable<EmiStackInteraction> result) {
        var ingredient = PatternEncodingGenericStackEmiProvider.terminalInteraction(
            screen, mouseX, mouseY, notClick);
        // A null answer leaves the callback untouched, so EMI's providers run as usual.
        if (ingredient != null) {
            result.setReturnValue(ingredient);
        }
    }
}
