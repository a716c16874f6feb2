// Stand-in for AE2's MenuTypeBuilder: a menu type whose server menu is made for the host a locator finds (of the
// type's host interface); MenuOpener opens it through here.
package appeng.menu.implementations;

import appeng.menu.AEBaseMenu;
import appeng.menu.locator.MenuHostLocator;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;

public final class MenuTypeBuilder<M extends AEBaseMenu, I> {
    private static final Map<MenuType<?>, MenuTypeBuilder<?, ?>> TYPES = new HashMap<>();
    private final MenuFactory<M, I> factory;
    private final Class<I> hostInterface;

    private MenuTypeBuilder(MenuFactory<M, I> factory, Class<I> hostInterface) {
        this.factory = factory;
        this.hostInterface = hostInterface;
    }

    public static <M extends AEBaseMenu, I> MenuTypeBuilder<M, I> create(MenuFactory<M, I> factory, Class<I> hostInterface) {
        return new MenuTypeBuilder<>(factory, hostInterface);
    }

    /**
     * The id is ignored and the type has no client factory, so it opens only through open here.
     * AE2's type reads the host locator from the open packet on the client.
     */
    public MenuType<M> build(String id) {
        MenuType<M> type = new MenuType<>(null);
        TYPES.put(type, this);
        return type;
    }

    /** Makes the menu for the located host and makes it the player's open menu; false when no host is found. */
    public static boolean open(MenuType<?> type, Player player, MenuHostLocator locator, int containerId) {
        var builder = TYPES.get(type);
        return builder != null && builder.open(player, locator, containerId);
    }

    private boolean open(Player player, MenuHostLocator locator, int containerId) {
        I host = locator.locate(player, hostInterface);
        if (host == null) return false;
        M menu = factory.create(containerId, player.getInventory(), host);
        menu.setLocator(locator);
        player.containerMenu = menu;
        return true;
    }

    @FunctionalInterface
    public interface MenuFactory<C, I> {
        C create(int containerId, Inventory playerInventory, I menuHost);
    }
}
