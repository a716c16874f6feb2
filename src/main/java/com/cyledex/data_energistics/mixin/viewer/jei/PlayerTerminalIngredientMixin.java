/*
 * Lets JEI find ingredients inside the terminal overlay when it asks what is under the mouse. At
 * the head of ScreenHelper.getClickableIngredientUnderMouse, points outside the overlay fall
 * through to JEI's normal search. Points inside are answered by the overlay alone, using the stack
 * it reports at that position and JEI's shadowed clickable-ingredient factory.
 */
package com.cyledex.data_energistics.mixin.viewer.jei;

import appeng.client.gui.StackWithBounds;

import com.cyledex.data_energistics.client.terminal.TerminalOverlayClient;
import com.cyledex.data_energistics.integration.viewer.jei.ingredient.PatternEncodingGenericStackJeiHandler;

import java.util.stream.Stream;

import mezz.jei.api.gui.builder.IClickableIngredientFactory;
import mezz.jei.api.runtime.IClickableIngredient;
import mezz.jei.library.gui.helpers.ScreenHelper;

import net.minecraft.client.gui.screens.Screen;

import org.jspecify.annotations.NullMarked;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@NullMarked
@Mixin(value = ScreenHelper.class, remap = false)
public abstract class PlayerTerminalIngredientMixin {
    @Shadow
    @Final
    private IClickableIngredientFactory clickableIngredientFactory;

    @Inject(method = "getClickableIngredientUnderMouse", at = @At("HEAD"), cancellable = true)
    private void dataEnergistics$resolveTerminalIngredient(Screen screen, double mouseX, double mouseY,
            CallbackInfoReturnable<Stream<IClickableIngredient<?>>> cir) {
        // Returning without setting a value lets the original method run unchanged.
        if (!TerminalOverlayClient.contains(screen, mouseX, mouseY)) {
            return;
        }
        StackWithBounds stack = TerminalOverlayClient.stackUnderMouse(screen, mouseX, mouseY);
        // Setting a return value cancels JEI's own lookup, so an empty spot in the overlay yields
        // an empty stream instead of whatever lies underneath it.
        cir.setReturnValue(stack == null ? Stream.empty()
                : PatternEncodingGenericStackJeiHandler.createClickableIngredient(this.clickableIngredientFactory, stack)
                        .stream());
    }
}
