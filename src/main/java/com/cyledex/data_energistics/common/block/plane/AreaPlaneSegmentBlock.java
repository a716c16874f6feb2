/*
 * Non-centre cell of an area plane. Its state stores FACING and a SEGMENT index, so center()
 * recovers the plane's centre from the cell alone. Clicks are forwarded to that centre, and losing
 * a segment destroys the centre, whose own removal clears the rest of the plane.
 */
package com.cyledex.data_energistics.common.block.plane;

import com.cyledex.data_energistics.common.plane.model.PlaneLayout;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A face cell of an area plane other than its centre. SEGMENT is the cell's index on the shared
 * 5x5 grid and FACING the plane's, so the centre can be found from the segment alone.
 */
public final class AreaPlaneSegmentBlock extends Block {
    /**
     * Indices 0 through 24 cover the 25 cells of the 5x5 grid.
     */
    public static final IntegerProperty SEGMENT = IntegerProperty.create("segment", 0, 24);

    public AreaPlaneSegmentBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(AreaPlaneBlock.FACING, Direction.NORTH).setValue(SEGMENT, 12));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AreaPlaneBlock.FACING, SEGMENT);
    }

    public static BlockPos center(BlockPos pos, BlockState state) {
        return PlaneLayout.centerFromSegment(pos, state.getValue(AreaPlaneBlock.FACING), state.getValue(SEGMENT));
    }

    /**
     * A click on a segment is a click on its plane.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        var center = center(pos, state);
        var centerState = level.getBlockState(center);
        // The hit is rebuilt on the centre's position, keeping its location and face, so the
        // plane's handler reads its own block entity. A missing or different block at the centre
        // gives PASS.
        return centerState.getBlock() instanceof AreaPlaneBlock
                ? centerState.useWithoutItem(level, player, new BlockHitResult(hitResult.getLocation(), hitResult.getDirection(), center, false))
                : InteractionResult.PASS;
    }

    /**
     * Removing a segment takes down the plane it belongs to, with its drops.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        super.onRemove(state, level, pos, newState, movedByPiston);
        // A state change that keeps the segment block leaves the plane standing.
        if (state.is(newState.getBlock())) {
            return;
        }
        var center = center(pos, state);
        var centerState = level.getBlockState(center);
        // The centre must be a plane with the same facing whose layout includes this index, so a
        // segment cannot destroy an unrelated plane that happens to sit at the computed spot.
        if (centerState.getBlock() instanceof AreaPlaneBlock plane
                && centerState.getValue(AreaPlaneBlock.FACING) == state.getValue(AreaPlaneBlock.FACING)
                && plane.layout(centerState).containsSegment(state.getValue(SEGMENT))) {
            // Destroying the centre with drops runs AreaPlaneBlock.onRemove, which pops the
            // entity's items and removes the other segments.
            level.destroyBlock(center, true);
        }
    }
}
