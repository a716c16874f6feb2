// Stand-in for AE2's ControllerBlock: the ME controller block, whose block entity is AE2's ControllerBlockEntity.
package appeng.block.networking;

import appeng.blockentity.networking.ControllerBlockEntity;
import appeng.core.definitions.AEBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class ControllerBlock extends Block implements EntityBlock {
    public ControllerBlock() {
        // This stub builds the block with default properties and no block state, unlike AE2, whose
        // controller sets its own properties and state.
        super(BlockBehaviour.Properties.of());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ControllerBlockEntity(AEBlockEntities.CONTROLLER.get(), pos, state);
    }
}
