// Stand-in for EMI's EmiPort: EMI's version bridge; only focusing a text field is kept.
package dev.emi.emi;

import net.minecraft.client.gui.components.EditBox;

public final class EmiPort {
    private EmiPort() {
    }

    public static void focus(EditBox widget, boolean focused) {
        widget.setFocused(focused);
    }
}
