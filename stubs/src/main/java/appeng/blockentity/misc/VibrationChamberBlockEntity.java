// Stand-in for AE2's VibrationChamberBlockEntity: the generator that burns fuel into AE power for its grid. The
// stand-in holds its upgrade slots only; it burns nothing.
package appeng.blockentity.misc;

import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.UpgradeInventories;
import appeng.blockentity.grid.AENetworkedBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class VibrationChamberBlockEntity extends AENetworkedBlockEntity {
    private final IUpgradeInventory upgrades;

    public VibrationChamberBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        super(type, pos, blockState);
        this.upgrades = UpgradeInventories.forMachine(blockState.getBlock(), 3, this::saveChanges);
    }

    public IUpgradeInventory getUpgrades() {
        return upgrades;
    }
}
