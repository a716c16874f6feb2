// Stand-in for AE2's CraftAmountMenu: asks how many of a craftable entry to craft.
package appeng.menu.me.crafting;

import appeng.api.storage.ITerminalHost;
import appeng.menu.AEBaseMenu;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

public class CraftAmountMenu extends AEBaseMenu {
    public static final MenuType<CraftAmountMenu> TYPE = new MenuType<>(null);

    public CraftAmountMenu(int id, Inventory ip, ITerminalHost host) {
        super(TYPE, id, ip, host);
    }
}
