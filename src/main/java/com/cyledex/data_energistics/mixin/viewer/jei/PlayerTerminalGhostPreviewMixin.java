/*
 * Adds a terminal preview after JEI finishes drawing its ghost-ingredient foreground. The
 * injection runs at the tail of drawOnForeground and reads three shadowed manager fields. An
 * active ghost drag takes precedence and is previewed with a callback that redraws the dragged
 * item. Otherwise a hovered ingredient is previewed with no draw callback, but only while
 * cheat-item mode is off. Both cases go through PlayerTerminalJeiGhostHandler with the current
 * screen.
 */
package com.cyledex.data_energistics.mixin.viewer.jei;

import com.cyledex.data_energistics.integration.viewer.jei.ui.PlayerTerminalJeiGhostHandler;

import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.common.config.IClientToggleState;
import mezz.jei.gui.ghost.GhostIngredientDrag;
import mezz.jei.gui.ghost.GhostIngredientDragManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@NullMarked
@Mixin(value = GhostIngredientDragManager.class, remap = false)
public abstract class PlayerTerminalGhostPreviewMixin {
    @Shadow
    @Final
    private IClientToggleState toggleState;

    @Shadow
    private @Nullable GhostIngredientDrag<?> ghostIngredientDrag;

    @Shadow
    private @Nullable ITypedIngredient<?> hoveredIngredient;

    @Inject(method = "drawOnForeground", at = @At("TAIL"))
    private void dataEnergistics$previewAboveTerminal(GuiGraphics guiGraphics, int mouseX, int mouseY, CallbackInfo ci) {
        var screen = Minecraft.getInstance().screen;
        // With no open screen there is nothing to preview against, so JEI's drawing stands alone.
        if (screen == null) {
            return;
        }
        // Copied to a local so the null check and the lambda both use the same drag, even if the
        // field changes afterwards.
        var drag = this.ghostIngredientDrag;
        if (drag != null) {
            PlayerTerminalJeiGhostHandler.preview(screen, drag.getIngredient(), mouseX, mouseY,
                    foreground -> drag.drawItem(foreground, mouseX, mouseY));
        }
        else if (this.hoveredIngredient != null && !this.toggleState.isCheatItemsEnabled()) {
            // Reached only when no drag is active, so hovering never overrides a drag preview.
            PlayerTerminalJeiGhostHandler.preview(screen, this.hoveredIngredient, mouseX, mouseY, null);
        }
    }
}
