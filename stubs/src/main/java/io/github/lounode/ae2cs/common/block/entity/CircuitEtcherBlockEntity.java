// Stand-in for AE2 Crystal Science's CircuitEtcherBlockEntity: the circuit etcher, which etches circuits from three inputs. The stand-in holds its
// upgrade slots only; it makes nothing.
package io.github.lounode.ae2cs.common.block.entity;

import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.UpgradeInventories;
import appeng.blockentity.grid.AENetworkedBlockEntity;

import io.github.lounode.ae2cs.common.machine.IMachineHost;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class CircuitEtcherBlockEntity extends AENetworkedBlockEntity implements IMachineHost {
    private final IUpgradeInventory upgrades;

    public CircuitEtcherBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        super(type, pos, blockState);
        this.upgrades = UpgradeInventories.forMachine(blockState.getBlock(), 4, this::saveChanges);
    }

    public IUpgradeInventory getUpgrades() {
        return upgrades;
    }
}
