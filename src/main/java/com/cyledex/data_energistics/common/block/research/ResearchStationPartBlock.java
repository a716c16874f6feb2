package com.cyledex.data_energistics.common.block.research;

import com.cyledex.data_energistics.common.blockentity.research.ResearchStationPartBlockEntity;
import com.cyledex.data_energistics.common.data.DEBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/** The research station's second block: a network identity only. Removing it removes the controller. */
public final class ResearchStationPartBlock extends Block implements EntityBlock {
    public ResearchStationPartBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(ResearchStationBlock.FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ResearchStationBlock.FACING);
    }

    /** The controller stands to the part's right, seen from the front. */
    static BlockPos controller(BlockPos partPos, BlockState state) {
        return partPos.relative(state.getValue(ResearchStationBlock.FACING).getClockWise());
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        var controller = controller(pos, state);
        if (!newState.is(this) && level.getBlockState(controller).is(DEBlocks.RESEARCH_STATION.get())) {
            level.removeBlock(controller, false);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ResearchStationPartBlockEntity(pos, state);
    }
}
