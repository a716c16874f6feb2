// Stand-in for AE2's InterfaceBlock: the ME interface block, whose block entity is AE2's InterfaceBlockEntity.
package appeng.block.misc;

import appeng.blockentity.misc.InterfaceBlockEntity;
import appeng.core.definitions.AEBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class InterfaceBlock extends Block implements EntityBlock {
    public InterfaceBlock() {
        // This stub builds the block with default properties, unlike AE2, whose block sets its own
        // properties.
        super(BlockBehaviour.Properties.of());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new InterfaceBlockEntity(AEBlockEntities.INTERFACE.get(), pos, state);
    }
}
