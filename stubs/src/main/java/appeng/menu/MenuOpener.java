// Stand-in for AE2's MenuOpener: opens a menu of a type for a player at a locator (the stand-in makes the menu
// current on the player, as the server would after the open packet).
package appeng.menu;

import appeng.menu.implementations.MenuTypeBuilder;
import appeng.menu.implementations.PatternProviderMenu;
import appeng.menu.locator.MenuHostLocator;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;

public final class MenuOpener {
    private static int nextContainerId = 100;

    private MenuOpener() {
    }

    /**
     * No packet is sent. The pattern provider type skips the host lookup and always reports true,
     * unlike AE2, which locates a host for every type.
     */
    public static boolean open(MenuType<?> type, Player player, MenuHostLocator locator) {
        if (type != PatternProviderMenu.TYPE) return MenuTypeBuilder.open(type, player, locator, ++nextContainerId);
        player.containerMenu = new PatternProviderMenu(++nextContainerId, locator);
        return true;
    }
}
