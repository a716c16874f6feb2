/*
 * A clickable row pairing a platform switch with a label. Clicking anywhere on the row with button
 * 0 flips the switch, whose changes are wired to onChanged. The label ignores hit testing so
 * clicks on it reach the row.
 */
package com.cyledex.data_energistics.common.weapon.platform.ui;

import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Switch;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import net.minecraft.network.chat.Component;

public final class WeaponPlatformToggleRow extends Button {
    public final Switch toggle = new WeaponPlatformSwitch();
    public final Label label = new Label();

    public WeaponPlatformToggleRow(Component text, BooleanConsumer onChanged) {
        noText();
        addClass("platform-toggle-row");
        toggle.addClass("platform-toggle-control");
        toggle.setOnSwitchChanged(onChanged);
        label.setValue(text);
        label.addClass("platform-label");
        label.addClass("platform-toggle-name");
        label.setAllowHitTest(false);
        setOnClick(event -> {
            if (event.button == 0) toggle.setOn(!toggle.isOn(), true);
        });
        addChildren(toggle, label);
    }

    @Override
    public WeaponPlatformToggleRow setActive(boolean active) {
        super.setActive(active);
        toggle.setActive(active);
        return this;
    }
}
