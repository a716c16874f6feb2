package com.cyledex.data_energistics.common.block.plane;

import com.cyledex.data_energistics.common.plane.model.AreaPlaneVariant;
import com.cyledex.data_energistics.common.plane.model.PlaneLayout;
import com.cyledex.data_energistics.common.plane.structure.AreaPlaneStructure;

import lombok.Getter;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

import org.jspecify.annotations.Nullable;

/**
 * The centre block of an area plane. It faces away from the clicked face and stands for the
 * whole face; ACTIVE shows that the plane is online.
 */
public final class AreaPlaneBlock extends Block {
    public static final DirectionProperty FACING = DirectionProperty.create("facing");
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    @Getter
    private final AreaPlaneVariant variant;

    public AreaPlaneBlock(AreaPlaneVariant variant, Properties properties) {
        super(properties);
        this.variant = variant;
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(ACTIVE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, ACTIVE);
    }

    public PlaneLayout layout(BlockState state) {
        return new PlaneLayout(variant, state.getValue(FACING));
    }

    /**
     * Null, so nothing is placed, unless every face cell is free for the structure.
     */
    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        var state = defaultBlockState().setValue(FACING, context.getClickedFace());
        return AreaPlaneStructure.canPlace(context, state) ? state : null;
    }

    /**
     * When the plane block goes, its segments go with it; a state change of the plane itself
     * (ACTIVE) keeps them.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.is(newState.getBlock())) {
            AreaPlaneStructure.removeParts(level, pos, layout(state));
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
