// Stand-in for AE2's CraftingTermMenu: the crafting terminal's menu, an ME terminal menu (its crafting grid is not
// modelled).
package appeng.menu.me.items;

import appeng.api.storage.ITerminalHost;
import appeng.menu.me.common.MEStorageMenu;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

public class CraftingTermMenu extends MEStorageMenu {
    public CraftingTermMenu(MenuType<?> menuType, int id, Inventory ip, ITerminalHost host, boolean bindInventory) {
        // bindInventory is ignored here, unlike AE2, which passes it on to MEStorageMenu.
        super(menuType, id, ip, host);
    }
}
