// Stand-in for AE2's Tooltips: builds tooltip lines from AE2's GUI texts; styling is not kept.
package appeng.core.localization;

import net.minecraft.network.chat.Component;

public final class Tooltips {
    private Tooltips() {
    }

    public static Component of(GuiText guiText, Object... args) {
        return guiText.text(args);
    }
}
