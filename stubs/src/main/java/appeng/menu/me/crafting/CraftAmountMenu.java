// Stand-in for AE2's CraftAmountMenu: asks how many of a key to craft, for a terminal host.
package appeng.menu.me.crafting;

import appeng.api.stacks.AEKey;
import appeng.api.storage.ITerminalHost;
import appeng.menu.AEBaseMenu;
import appeng.menu.ISubMenu;
import appeng.menu.MenuOpener;
import appeng.menu.implementations.MenuTypeBuilder;
import appeng.menu.locator.MenuHostLocator;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

import org.jspecify.annotations.Nullable;

public class CraftAmountMenu extends AEBaseMenu implements ISubMenu {
    public static final MenuType<CraftAmountMenu> TYPE = MenuTypeBuilder
            .create(CraftAmountMenu::new, ITerminalHost.class)
            .build("craftamount");
    private @Nullable AEKey whatToCraft;
    private int initialAmount;

    public CraftAmountMenu(int id, Inventory ip, ITerminalHost host) {
        super(TYPE, id, ip, host);
    }

    public static void open(ServerPlayer player, MenuHostLocator locator, AEKey whatToCraft, int initialAmount) {
        MenuOpener.open(TYPE, player, locator);
        if (player.containerMenu instanceof CraftAmountMenu menu) {
            menu.whatToCraft = whatToCraft;
            menu.initialAmount = initialAmount;
        }
    }

    public @Nullable AEKey getWhatToCraft() {
        return whatToCraft;
    }

    public int getInitialAmount() {
        return initialAmount;
    }
}
