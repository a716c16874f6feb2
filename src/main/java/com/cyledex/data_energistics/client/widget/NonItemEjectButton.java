/*
 * Small icon-only button that runs the supplied action when clicked and shows the clear icon with
 * a translatable message. The one-argument constructor uses a default translation key.
 */
package com.cyledex.data_energistics.client.widget;

import appeng.client.gui.Icon;
import appeng.client.gui.widgets.IconButton;

import net.minecraft.network.chat.Component;

public final class NonItemEjectButton extends IconButton {
    public NonItemEjectButton(Runnable action) {
        this(action, "screen.data_energistics.machine.eject_non_items");
    }

    public NonItemEjectButton(Runnable action, String tooltipKey) {
        super(button -> action.run());
        // Eight by eight, drawn at half size with no background, so it fits as a compact overlay.
        setSize(8, 8);
        setHalfSize(true);
        setDisableBackground(true);
        setMessage(Component.translatable(tooltipKey));
    }

    @Override
    protected Icon getIcon() {
        return Icon.S_CLEAR;
    }
}
