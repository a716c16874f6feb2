/*
 * The part half of the research station. It stores the controller's facing and finds the
 * controller to its right. On removal it breaks the controller with drops, so the item a player
 * gets back for the pair comes from the controller. Clicks on the part are replayed on the
 * controller at the controller's own position, so one menu serves both halves.
 */
package com.cyledex.data_energistics.common.block.research;

import com.cyledex.data_energistics.common.blockentity.research.ResearchStationPartBlockEntity;
import com.cyledex.data_energistics.common.data.DEBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

/** The research station's second block: a network identity only. Removing it breaks the controller, which drops the station. */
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
        // Inverse of ResearchStationBlock.partner: a part facing north sits west of its
        // controller, and clockwise from north is east, which leads back to it.
        return partPos.relative(state.getValue(ResearchStationBlock.FACING).getClockWise());
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        var controller = controller(pos, state);
        // Skipped on a state change within this block and when the controller is already gone.
        if (!newState.is(this) && level.getBlockState(controller).is(DEBlocks.RESEARCH_STATION.get())) {
            // Drops are on, so the controller's loot is what comes back for the pair.
            level.destroyBlock(controller, true);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    /** Using the part uses the controller. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        var controller = controller(pos, state);
        var controllerState = level.getBlockState(controller);
        // The hit result is rebuilt with the controller's position so the controller acts on its
        // own block entity; PASS when there is no controller.
        return controllerState.is(DEBlocks.RESEARCH_STATION.get())
                ? controllerState.useWithoutItem(level, player, new BlockHitResult(hitResult.getLocation(), hitResult.getDirection(), controller, hitResult.isInside()))
                : InteractionResult.PASS;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ResearchStationPartBlockEntity(pos, state);
    }
}
