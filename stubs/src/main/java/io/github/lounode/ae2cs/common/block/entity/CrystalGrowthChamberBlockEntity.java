// Stand-in for AE2 Crystal Science's CrystalGrowthChamberBlockEntity: the crystal growth chamber, which grows crystal seeds. The stand-in holds its
// upgrade slots only; it makes nothing.
package io.github.lounode.ae2cs.common.block.entity;

import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.UpgradeInventories;
import appeng.blockentity.grid.AENetworkedBlockEntity;

import io.github.lounode.ae2cs.common.machine.IMachineHost;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class CrystalGrowthChamberBlockEntity extends AENetworkedBlockEntity implements IMachineHost {
    private final IUpgradeInventory upgrades;

    public CrystalGrowthChamberBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        super(type, pos, blockState);
        this.upgrades = UpgradeInventories.forMachine(blockState.getBlock(), 4, this::saveChanges);
    }

    public IUpgradeInventory getUpgrades() {
        return upgrades;
    }
}
