// Stand-in for AE2's PatternProviderLogicHost: a pattern provider block entity or part; opens the provider menu.
package appeng.helpers.patternprovider;

import appeng.menu.MenuOpener;
import appeng.menu.implementations.PatternProviderMenu;
import appeng.menu.locator.MenuHostLocator;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface PatternProviderLogicHost extends PatternContainer {
    BlockEntity getBlockEntity();

    default void openMenu(Player player, MenuHostLocator locator) {
        MenuOpener.open(PatternProviderMenu.TYPE, player, locator);
    }
}
