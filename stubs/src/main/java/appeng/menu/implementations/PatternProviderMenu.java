// Stand-in for AE2's PatternProviderMenu: the pattern provider's own screen, told apart by its locator.
package appeng.menu.implementations;

import appeng.menu.locator.MenuHostLocator;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

/**
 * This extends the plain vanilla menu with no host or slots, unlike AE2's, which is an AEBaseMenu
 * over its pattern provider.
 */
public class PatternProviderMenu extends AbstractContainerMenu {
    public static final MenuType<PatternProviderMenu> TYPE = new MenuType<>(null);
    private final MenuHostLocator locator;

    public PatternProviderMenu(int id, MenuHostLocator locator) {
        super(TYPE, id);
        this.locator = locator;
    }

    public MenuHostLocator getLocator() {
        return locator;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
