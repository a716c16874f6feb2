// Stand-in for AE2's PatternProviderLogicHost: a pattern provider block entity or part; opens the provider menu.
// The sides it pushes to and its save are defaults here, so hosts that only list their patterns stay short.
package appeng.helpers.patternprovider;

import appeng.menu.MenuOpener;
import appeng.menu.implementations.PatternProviderMenu;
import appeng.menu.locator.MenuHostLocator;

import java.util.EnumSet;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface PatternProviderLogicHost extends PatternContainer {
    BlockEntity getBlockEntity();

    /**
     * This stub defaults to all six sides; in AE2 every host declares the sides it pushes to.
     */
    default EnumSet<Direction> getTargets() {
        return EnumSet.allOf(Direction.class);
    }

    default void saveChanges() {
        getBlockEntity().setChanged();
    }

    default void openMenu(Player player, MenuHostLocator locator) {
        MenuOpener.open(PatternProviderMenu.TYPE, player, locator);
    }
}
