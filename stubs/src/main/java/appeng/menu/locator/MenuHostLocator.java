// Stand-in for AE2's MenuHostLocator: where the host of an open menu is found again.
package appeng.menu.locator;

import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

public interface MenuHostLocator {
    /** The host, if it is found and implements the interface. */
    <T> @Nullable T locate(Player player, Class<T> hostInterface);
}
