// Stand-in for AE2 Crystal Science's EntropyVariationReactionChamberBlockEntity: the entropy chamber, which turns
// inputs by an entropy recipe. The stand-in holds its upgrade slots and output inventory only; it makes nothing.
package io.github.lounode.ae2cs.common.block.entity;

import appeng.api.networking.security.IActionSource;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.UpgradeInventories;
import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.helpers.externalstorage.GenericStackInv;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class EntropyVariationReactionChamberBlockEntity extends AENetworkedBlockEntity {
    private final IActionSource actionSource = IActionSource.ofMachine(this);
    private final IUpgradeInventory upgrades;
    private final GenericStackInv outputInv = new GenericStackInv(this::saveChanges, GenericStackInv.Mode.STORAGE, 1);

    public EntropyVariationReactionChamberBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        super(type, pos, blockState);
        this.upgrades = UpgradeInventories.forMachine(blockState.getBlock(), 4, this::saveChanges);
    }

    public IUpgradeInventory getUpgrades() {
        return upgrades;
    }

    public GenericStackInv getOutputInv() {
        return outputInv;
    }
}
