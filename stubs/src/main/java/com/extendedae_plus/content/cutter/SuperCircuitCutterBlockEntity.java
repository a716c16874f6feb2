// Stand-in for ExtendedAE Plus's SuperCircuitCutterBlockEntity: the parallel circuit cutter. The stand-in holds its upgrade slots and its output
// slot only; it makes nothing.
package com.extendedae_plus.content.cutter;

import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.UpgradeInventories;
import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.util.inv.AppEngInternalInventory;
import appeng.util.inv.InternalInventoryHost;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class SuperCircuitCutterBlockEntity extends AENetworkedBlockEntity implements InternalInventoryHost {
    private final IUpgradeInventory upgrades;
    private final AppEngInternalInventory output = new AppEngInternalInventory(this, 1);

    public SuperCircuitCutterBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        super(type, pos, blockState);
        this.upgrades = UpgradeInventories.forMachine(blockState.getBlock(), 4, this::saveChanges);
    }

    public IUpgradeInventory getUpgrades() {
        return upgrades;
    }

    public AppEngInternalInventory getOutput() {
        return output;
    }
}
