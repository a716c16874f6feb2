/*
 * Adds AE2's upgrades panel over the menu's upgrade-semantic slots to a screen's widget container.
 * A weak identity set keeps it from being added twice.
 */
package com.cyledex.data_energistics.client.screen;

import appeng.client.gui.WidgetContainer;
import appeng.client.gui.widgets.UpgradesPanel;
import appeng.core.localization.GuiText;
import appeng.menu.AEBaseMenu;
import appeng.menu.SlotSemantics;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * AE2's upgrade panel for a pattern provider screen, showing the menu's upgrade slots.
 */
public final class PatternProviderUpgradePanel {
    /**
     * Weak keys let a closed screen's container be collected, and its entry goes with it.
     */
    private static final Set<WidgetContainer> INSTALLED = Collections.newSetFromMap(new WeakHashMap<>());

    private PatternProviderUpgradePanel() {
    }

    /** Adds the panel to the screen's widgets, once per screen however often it initializes. */
    public static void installIfMissing(WidgetContainer widgets, AEBaseMenu menu) {
        // add is false when the container is already recorded, so a screen that initializes again
        // gets no second panel.
        if (INSTALLED.add(widgets)) {
            widgets.add("upgrades", new UpgradesPanel(menu.getSlots(SlotSemantics.UPGRADE),
                    () -> List.of(GuiText.CompatibleUpgrades.text())));
        }
    }
}
