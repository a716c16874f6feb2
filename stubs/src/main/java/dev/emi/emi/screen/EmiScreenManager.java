// Stand-in for EMI's EmiScreenManager: EMI's overlay on a screen. The sidebars are not rebuilt, so EMI handles no
// press, holds no stack and has no text field of its own besides its search.
package dev.emi.emi.screen;

import dev.emi.emi.api.stack.EmiStackInteraction;
import dev.emi.emi.screen.widget.EmiSearchWidget;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.ContainerEventHandler;

public class EmiScreenManager {
    public static EmiSearchWidget search = new EmiSearchWidget(null, 0, 0, 160, 18);

    public static boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    public static boolean mouseReleased(double mouseX, double mouseY, int button) {
        return false;
    }

    public static EmiStackInteraction getHoveredStack(int mouseX, int mouseY, boolean notClick, boolean ignoreLastHoveredCraftable) {
        return EmiStackInteraction.EMPTY;
    }

    public static boolean hasFocusedTextField(ContainerEventHandler handler, int depth) {
        return search.isFocused() || handler.getFocused() instanceof EditBox editBox && editBox.isFocused();
    }
}
