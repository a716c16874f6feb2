/*
 * Places and removes a core-and-port pair made of one block type, told apart by PORT: false is the
 * core, true is the port directly above. Placing a core checks the space above and fills it with a
 * port. Removing either half removes the other. Only the core gets a block entity, which
 * getMainBlockEntity reaches from either half.
 */
package com.cyledex.data_energistics.common.block.sanctum;

import com.cyledex.data_energistics.common.blockentity.sanctum.DataSanctumBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import org.jspecify.annotations.Nullable;

/**
 * The two-block data sanctum: the core below holds the sanctum's block entity, the network port above it is where AE2
 * cables join the sanctum's grid node. Placing the core raises the port; removing either removes both.
 */
public final class DataSanctumBlock extends Block implements EntityBlock {
    public static final BooleanProperty PORT = BooleanProperty.create("port");

    public DataSanctumBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(PORT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(PORT);
    }

    /** The core's block entity, seen from either part; null where the core is gone. */
    public static @Nullable DataSanctumBlockEntity getMainBlockEntity(Level level, BlockPos pos, BlockState state) {
        // A port resolves to the block below it, and a core resolves to itself.
        var core = state.getValue(PORT) ? pos.below() : pos;
        return level.getBlockEntity(core) instanceof DataSanctumBlockEntity sanctum ? sanctum : null;
    }

    /** Refused when the port's place is taken. */
    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        return context.getLevel().getBlockState(context.getClickedPos().above()).isAir() ? defaultBlockState() : null;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Only a fresh core raises a port: the port's own onPlace sees PORT true, and a state
        // change within this block is skipped.
        if (!level.isClientSide() && !state.getValue(PORT) && !oldState.is(this) && level.getBlockState(pos.above()).isAir()) {
            level.setBlock(pos.above(), state.setValue(PORT, true), 3);
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The other half is below a port and above a core. The is(this) check keeps removal from
        // touching unrelated blocks and stops once the partner is gone, and removeBlock gives the
        // partner no drop.
        var partner = state.getValue(PORT) ? pos.below() : pos.above();
        if (!newState.is(this) && level.getBlockState(partner).is(this)) {
            level.removeBlock(partner, false);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The port has no block entity, so lookups from the port go to the core through
        // getMainBlockEntity.
        return state.getValue(PORT) ? null : new DataSanctumBlockEntity(pos, state);
    }
}
