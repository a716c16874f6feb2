// Stand-in for AE2 Crystal Science's UpgradeablePatternProviderMenu: the menu of its pattern provider with an upgrade slot.
package io.github.lounode.ae2cs.common.menu;

import appeng.helpers.patternprovider.PatternProviderLogicHost;
import appeng.menu.AEBaseMenu;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

public class UpgradeablePatternProviderMenu extends AEBaseMenu {
    public static final MenuType<UpgradeablePatternProviderMenu> TYPE = new MenuType<>(null);

    public UpgradeablePatternProviderMenu(int id, Inventory playerInventory, PatternProviderLogicHost host) {
        super(TYPE, id, playerInventory, host);
    }
}
