// Stand-in for AE2's CraftConfirmMenu: confirms a crafting plan; opened with a list it plans the missing items of a
// crafting grid one after another. Going back is a client action that returns to the amount menu of the same host.
package appeng.menu.me.crafting;

import appeng.api.networking.security.IActionHost;
import appeng.api.storage.ITerminalHost;
import appeng.helpers.ICraftingGridMenu;
import appeng.menu.AEBaseMenu;
import appeng.menu.ISubMenu;
import appeng.menu.MenuOpener;
import appeng.menu.implementations.MenuTypeBuilder;
import appeng.menu.locator.MenuHostLocator;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Objects;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

import org.jspecify.annotations.Nullable;

public class CraftConfirmMenu extends AEBaseMenu implements ISubMenu {
    public static final MenuType<CraftConfirmMenu> TYPE = MenuTypeBuilder
            .create(CraftConfirmMenu::new, ITerminalHost.class)
            .build("craftconfirm");
    private static final String ACTION_BACK = "back";
    private final Deque<ICraftingGridMenu.AutoCraftEntry> autoCraftingQueue = new ArrayDeque<>();

    public CraftConfirmMenu(int id, Inventory ip, ITerminalHost host) {
        super(TYPE, id, ip, host);
        registerClientAction(ACTION_BACK, () -> MenuOpener.open(CraftAmountMenu.TYPE, getPlayer(), Objects.requireNonNull(getLocator())));
    }

    public void goBack() {
        sendClientAction(ACTION_BACK);
    }

    /** Opens the menu on the host to plan each entry in turn; false when there is no host or nothing opens. */
    public static boolean openWithCraftingList(@Nullable IActionHost terminal, ServerPlayer player,
                                               @Nullable MenuHostLocator locator, List<ICraftingGridMenu.AutoCraftEntry> stacksToCraft) {
        if (terminal == null || locator == null || stacksToCraft.isEmpty()) return false;
        if (MenuOpener.open(TYPE, player, locator) && player.containerMenu instanceof CraftConfirmMenu menu) {
            // Here the entries are only queued and nothing is planned, while AE2 starts planning
            // the first entry at once.
            menu.autoCraftingQueue.addAll(stacksToCraft);
            return true;
        }
        return false;
    }

    /** The entries still to plan, the current one first. */
    public List<ICraftingGridMenu.AutoCraftEntry> getAutoCraftingQueue() {
        return List.copyOf(autoCraftingQueue);
    }
}
