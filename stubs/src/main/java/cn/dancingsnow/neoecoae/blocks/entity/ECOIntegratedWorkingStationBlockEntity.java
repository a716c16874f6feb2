// Stand-in for NeoECO AE's ECOIntegratedWorkingStationBlockEntity: the integrated working station, a networked
// machine that crafts items and fluids. The stand-in holds its upgrade slots and its output slots only; it makes
// nothing.
package cn.dancingsnow.neoecoae.blocks.entity;

import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.UpgradeInventories;
import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.util.inv.AppEngInternalInventory;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class ECOIntegratedWorkingStationBlockEntity extends AENetworkedBlockEntity {
    protected final AppEngInternalInventory outputInv = new AppEngInternalInventory(1);
    private final IUpgradeInventory upgrades;

    public ECOIntegratedWorkingStationBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        super(type, pos, blockState);
        this.upgrades = UpgradeInventories.forMachine(blockState.getBlock(), 4, this::saveChanges);
    }

    public IUpgradeInventory getUpgrades() {
        return upgrades;
    }
}
