// Stand-in for AE2 Crystal Science's UpgradeablePatternProviderGUI: the screen of its upgradeable pattern provider.
package io.github.lounode.ae2cs.client.gui;

import appeng.client.gui.AEBaseScreen;
import appeng.client.gui.style.ScreenStyle;

import io.github.lounode.ae2cs.common.menu.UpgradeablePatternProviderMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Screen for the upgradeable pattern provider menu, adding nothing to AE2's base screen.
 */
public class UpgradeablePatternProviderGUI extends AEBaseScreen<UpgradeablePatternProviderMenu> {
    public UpgradeablePatternProviderGUI(UpgradeablePatternProviderMenu menu, Inventory playerInventory, Component title,
            ScreenStyle style) {
        super(menu, playerInventory, title, style);
    }
}
