// Stand-in for AE2's InterfaceBlockEntity: a networked ME interface block, saving its logic.
package appeng.blockentity.misc;

import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.helpers.InterfaceLogic;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class InterfaceBlockEntity extends AENetworkedBlockEntity {
    /**
     * Built with no arguments here; AE2 builds the logic around this block entity's main node and
     * the block entity as its host.
     */
    private final InterfaceLogic logic = new InterfaceLogic();

    public InterfaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        super(type, pos, blockState);
    }

    public InterfaceLogic getInterfaceLogic() {
        return logic;
    }

    @Override
    public void loadTag(CompoundTag data, HolderLookup.Provider registries) {
        super.loadTag(data, registries);
        logic.readFromNBT(data, registries);
    }

    @Override
    public void saveAdditional(CompoundTag data, HolderLookup.Provider registries) {
        super.saveAdditional(data, registries);
        logic.writeToNBT(data, registries);
    }
}
