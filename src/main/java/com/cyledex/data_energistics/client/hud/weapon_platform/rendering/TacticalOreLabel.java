/*
 * Shows the ore renderer's current label text in a fixed 200 by 18 element.
 */
package com.cyledex.data_energistics.client.hud.weapon_platform.rendering;

import com.cyledex.data_energistics.client.hud.weapon_platform.preferences.TacticalHudPreferences;
import com.cyledex.data_energistics.client.render.overlay.PlatformOreRenderer;
import com.cyledex.data_energistics.common.weapon.platform.model.HudModule;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;

public final class TacticalOreLabel extends Label {
    public TacticalOreLabel() {
        addClass("platform-hud-label");
        layout(style -> style.width(200).height(18));
        // On each tick event both the text and the ORES text colour are refreshed, so a preference
        // change shows up without rebuilding the label.
        addEventListener("tick", event -> {
            var value = PlatformOreRenderer.label();
            setValue(value);
            textStyle(style -> style.textColor(TacticalHudPreferences.get(HudModule.ORES).textColor()));
        });
    }
}
