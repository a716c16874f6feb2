/*
 * Answers EMI's stack lookup for the terminal overlay. It uses the overlay's own hit test and the
 * stack shown there, converted through AE2's EMI helper.
 */
package com.cyledex.data_energistics.integration.viewer.emi.ingredient;

import appeng.integration.modules.emi.EmiStackHelper;

import com.cyledex.data_energistics.client.terminal.TerminalOverlayClient;

import dev.emi.emi.api.stack.EmiStackInteraction;

import net.minecraft.client.gui.screens.Screen;

import org.jspecify.annotations.Nullable;

/**
 * The EMI stack under the mouse in the terminal overlay: null outside the overlay, so EMI looks up the screen itself;
 * inside it, the stack shown there, or EMI's empty interaction over no stack EMI can show, so nothing behind the
 * overlay is found.
 */
public final class PatternEncodingGenericStackEmiProvider {
    private PatternEncodingGenericStackEmiProvider() {
    }

    public static @Nullable EmiStackInteraction terminalInteraction(Screen screen, int mouseX, int mouseY, boolean notClick) {
        if (!TerminalOverlayClient.contains(screen, mouseX, mouseY)) {
            return null;
        }
        // A shown stack that the helper can't convert ends as EMPTY, the same as no stack at all.
        var shown = TerminalOverlayClient.stackUnderMouse(screen, mouseX, mouseY);
        var stack = shown == null ? null : EmiStackHelper.toEmiStack(shown.stack());
        // The interaction is built with the stack only and no recipe attached.
        return stack == null ? EmiStackInteraction.EMPTY : new EmiStackInteraction(stack, null, true);
    }
}
