// Stand-in for AE2's ButtonToolTips: its translated button tooltips, keyed "gui.tooltips.ae2.<name>".
package appeng.core.localization;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public enum ButtonToolTips {
    Clear,
    ClearSettings;

    public String getTranslationKey() {
        return "gui.tooltips.ae2." + name();
    }

    public MutableComponent text(Object... args) {
        return Component.translatable(getTranslationKey(), args);
    }
}
