// Stand-in for AE2's PatternContainer: a machine whose pattern slots the pattern access terminal lists.
package appeng.helpers.patternprovider;

import appeng.api.implementations.blockentities.PatternContainerGroup;
import appeng.api.inventories.InternalInventory;
import appeng.api.networking.IGrid;

import org.jspecify.annotations.Nullable;

public interface PatternContainer {
    @Nullable
    IGrid getGrid();

    default boolean isVisibleInTerminal() {
        return true;
    }

    InternalInventory getTerminalPatternInventory();

    default long getTerminalSortOrder() {
        return 0;
    }

    PatternContainerGroup getTerminalGroup();
}
