// Stand-in for EMI's EmiStackProviders: the stack under the cursor; EMI's providers are not rebuilt, so none is found.
package dev.emi.emi.registry;

import dev.emi.emi.api.stack.EmiStackInteraction;

import net.minecraft.client.gui.screens.Screen;

public class EmiStackProviders {
    public static EmiStackInteraction getStackAt(Screen screen, int x, int y, boolean notClick) {
        return EmiStackInteraction.EMPTY;
    }
}
