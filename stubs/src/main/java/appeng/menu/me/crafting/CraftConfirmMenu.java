// Stand-in for AE2's CraftConfirmMenu: shows a planned crafting job before it starts. Going back is a client action
// that returns to the amount menu of the same host.
package appeng.menu.me.crafting;

import appeng.api.storage.ITerminalHost;
import appeng.menu.AEBaseMenu;
import appeng.menu.MenuOpener;

import java.util.Objects;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

public class CraftConfirmMenu extends AEBaseMenu {
    public static final MenuType<CraftConfirmMenu> TYPE = new MenuType<>(null);
    private static final String ACTION_BACK = "back";

    public CraftConfirmMenu(int id, Inventory ip, ITerminalHost host) {
        super(TYPE, id, ip, host);
        registerClientAction(ACTION_BACK, () -> MenuOpener.open(CraftAmountMenu.TYPE, getPlayer(), Objects.requireNonNull(getLocator())));
    }

    public void goBack() {
        sendClientAction(ACTION_BACK);
    }
}
