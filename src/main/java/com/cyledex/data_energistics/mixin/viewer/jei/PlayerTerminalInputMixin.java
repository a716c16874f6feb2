/*
 * Keeps JEI from treating mouse clicks over the terminal overlay as clicks on an ingredient. At
 * the head of CombinedRecipeFocusSource.getIngredientUnderMouse, chosen by its full descriptor, it
 * answers with an empty stream when the overlay claims that button at the input's position. All
 * other input, including keyboard keys, goes through JEI's normal lookup.
 */
package com.cyledex.data_energistics.mixin.viewer.jei;

import com.cyledex.data_energistics.client.terminal.TerminalOverlayClient;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.stream.Stream;

import mezz.jei.common.input.IInternalKeyMappings;
import mezz.jei.common.input.UserInput;
import mezz.jei.gui.input.CombinedRecipeFocusSource;
import mezz.jei.gui.input.IClickableIngredientInternal;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.jspecify.annotations.NullMarked;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@NullMarked
@Mixin(value = CombinedRecipeFocusSource.class, remap = false)
public abstract class PlayerTerminalInputMixin {
    @Inject(method = "getIngredientUnderMouse(Lmezz/jei/common/input/UserInput;Lmezz/jei/common/input/IInternalKeyMappings;)Ljava/util/stream/Stream;",
            at = @At("HEAD"), cancellable = true)
    private void dataEnergistics$keepTerminalMouseInput(UserInput input, IInternalKeyMappings keyBindings,
            CallbackInfoReturnable<Stream<IClickableIngredientInternal<?>>> cir) {
        Screen screen = Minecraft.getInstance().screen;
        var key = input.getKey();
        // The key's value is treated as a mouse button code only after the type check confirms a
        // mouse input.
        if (screen != null
                && key.getType() == InputConstants.Type.MOUSE
                && TerminalOverlayClient.ownsMouseButton(screen, input.getMouseX(), input.getMouseY(), key.getValue())) {
            // An empty stream means JEI sees no ingredient for this input, and JEI's own search is
            // skipped.
            cir.setReturnValue(Stream.empty());
        }
    }
}
