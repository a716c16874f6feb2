// Stand-in for AE2's ItemMenuHostLocator: a locator of a menu host that is an item the player carries.
package appeng.menu.locator;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

public interface ItemMenuHostLocator extends MenuHostLocator {
    ItemStack locateItem(Player player);

    default @Nullable BlockHitResult hitResult() {
        return null;
    }
}
