/*
 * A platform-styled switch with its mark icon and placeholder hidden, adding a hovered class while
 * the mouse is over it.
 */
package com.cyledex.data_energistics.common.weapon.platform.ui;

import com.lowdragmc.lowdraglib2.gui.ui.elements.Switch;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;

final class WeaponPlatformSwitch extends Switch {
    WeaponPlatformSwitch() {
        addClass("platform-switch");
        markIcon.setDisplay(false);
        placeholder.setDisplay(false);
        addEventListener("mouseEnter", event -> addClass("hovered"));
        addEventListener("mouseLeave", event -> removeClass("hovered"));
    }

    @Override
    protected void onSwitchClick(UIEvent event) {
        // Only button 0 toggles. Every click is stopped here so an enclosing toggle row does not
        // flip the switch a second time.
        if (event.button == 0) super.onSwitchClick(event);
        event.stopPropagation();
    }
}
