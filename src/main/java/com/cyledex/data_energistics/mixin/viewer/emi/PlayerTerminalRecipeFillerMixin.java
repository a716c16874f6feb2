/*
 * After EMI picks the first valid recipe handler for a screen, this hook replaces it with a
 * PlayerTerminalEmiRecipeTransfer that wraps EMI's choice. It does so when the screen's menu has a
 * terminal encoding workspace or the terminal can supply the recipe. Otherwise EMI's choice is
 * returned unchanged.
 */
package com.cyledex.data_energistics.mixin.viewer.emi;

import com.cyledex.data_energistics.client.terminal.TerminalOverlayClient;
import com.cyledex.data_energistics.integration.viewer.emi.transfer.PlayerTerminalEmiRecipeTransfer;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.handler.EmiRecipeHandler;
import dev.emi.emi.registry.EmiRecipeFiller;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@NullMarked
@Mixin(value = EmiRecipeFiller.class, remap = false)
public abstract class PlayerTerminalRecipeFillerMixin {
    /**
     * Runs at RETURN, so result already holds EMI's chosen handler, which is then wrapped.
     */
    @Inject(method = "getFirstValidHandler", at = @At("RETURN"), cancellable = true)
    private static <T extends AbstractContainerMenu> void dataEnergistics$useMiniEncoder(
            final EmiRecipe recipe, final @Nullable AbstractContainerScreen<T> screen,
            final CallbackInfoReturnable<EmiRecipeHandler<T>> result) {
        // Since && binds tighter than ||, this reads: no screen, or (no encoding workspace and
        // cannot supply the recipe).
        if (screen == null
                || TerminalOverlayClient.encodingWorkspace(screen.getMenu()) == null
                        && !TerminalOverlayClient.canSupplyRecipe(screen.getMenu())) {
            return;
        }
        // Wrap the chosen handler so the terminal can take over the transfer.
        result.setReturnValue(new PlayerTerminalEmiRecipeTransfer<>(result.getReturnValue()));
    }
}
