// Stand-in for AE2's CableBusBlock: the cable bus block, whose block entity is AE2's CableBusBlockEntity.
package appeng.block.networking;

import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.core.definitions.AEBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class CableBusBlock extends Block implements EntityBlock {
    public CableBusBlock() {
        // This stub builds the block with default properties, unlike AE2, whose cable bus sets its
        // own properties.
        super(BlockBehaviour.Properties.of());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CableBusBlockEntity(AEBlockEntities.CABLE_BUS.get(), pos, state);
    }
}
