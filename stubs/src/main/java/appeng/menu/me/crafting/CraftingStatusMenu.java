// Stand-in for AE2's CraftingStatusMenu: the list of crafting CPUs and their jobs.
package appeng.menu.me.crafting;

import appeng.api.storage.ITerminalHost;
import appeng.menu.AEBaseMenu;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

public class CraftingStatusMenu extends AEBaseMenu {
    public static final MenuType<CraftingStatusMenu> TYPE = new MenuType<>(null);

    public CraftingStatusMenu(int id, Inventory ip, ITerminalHost host) {
        super(TYPE, id, ip, host);
    }
}
