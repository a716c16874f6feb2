// Stand-in for AE2's ItemMenuHost: the host of a menu opened from an item a player carries, found again through its
// locator.
package appeng.api.implementations.menuobjects;

import appeng.menu.locator.ItemMenuHostLocator;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemMenuHost<T extends Item> {
    private final T item;
    private final Player player;
    private final ItemMenuHostLocator locator;

    public ItemMenuHost(T item, Player player, ItemMenuHostLocator locator) {
        this.item = item;
        this.player = player;
        this.locator = locator;
    }

    public T getItem() {
        return item;
    }

    public Player getPlayer() {
        return player;
    }

    public ItemMenuHostLocator getLocator() {
        return locator;
    }

    /** The item stack the locator finds now. */
    public ItemStack getItemStack() {
        return locator.locateItem(player);
    }

    /** Valid while the locator still finds this host's item. */
    public boolean isValid() {
        return getItemStack().is(item);
    }
}
