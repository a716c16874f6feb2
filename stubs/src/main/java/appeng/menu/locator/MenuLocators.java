// Stand-in for AE2's MenuLocators: locators for menu hosts (here a block entity's position).
package appeng.menu.locator;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class MenuLocators {
    private MenuLocators() {
    }

    public static MenuHostLocator forBlockEntity(BlockEntity blockEntity) {
        return new BlockEntityLocator(blockEntity.getBlockPos());
    }

    /** Stand-in only: the block entity locator's record form. */
    public record BlockEntityLocator(BlockPos pos) implements MenuHostLocator {
    }
}
