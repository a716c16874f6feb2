/*
 * Keeps a two-block station together. Placing the controller turns it toward the player, and on
 * the server it puts a part block at the position partner() computes. Removing the controller
 * takes that part away too. Placement is refused up front when that position is not air, so the
 * pair always has room. Placing also gives the grid node to the placer and restores settings
 * carried on the item, using the block opens the station menu on the server, and a server-only
 * ticker drives the block entity.
 */
package com.cyledex.data_energistics.common.block.research;

import appeng.util.SettingsFrom;

import com.cyledex.data_energistics.common.blockentity.research.ResearchStationBlockEntity;
import com.cyledex.data_energistics.common.data.DEBlockEntities;
import com.cyledex.data_energistics.common.data.DEBlocks;
import com.cyledex.data_energistics.common.menu.research.ResearchStationMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * Controller of the two-block research station. The part block stands to its left, seen from the
 * front, and comes and goes with it.
 */
public final class ResearchStationBlock extends Block implements EntityBlock {
    /**
     * Horizontal facing shared with the part block, which stores the same value so both halves
     * agree on which side is left and which is right.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public ResearchStationBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /** Where the part stands for a controller at controllerPos: facing north, one block west. */
    public static BlockPos partner(BlockPos controllerPos, BlockState state) {
        // Counter-clockwise from the facing is the part's side: facing east puts the part one
        // block north, and facing south puts it one block east.
        return controllerPos.relative(state.getValue(FACING).getCounterClockWise());
    }

    /** Faces the placing player; refused when the part's place is taken. */
    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // Opposite of the player's look direction, so the front faces the placer; returning null
        // makes the game refuse the placement.
        var state = defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
        return context.getLevel().getBlockState(partner(context.getClickedPos(), state)).isAir() ? state : null;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        var partner = partner(pos, state);
        // Skipped on the client, on a mere state change of this block (oldState is already this
        // block), and when the spot is no longer air.
        if (!level.isClientSide() && !oldState.is(this) && level.getBlockState(partner).isAir()) {
            // The part copies the controller's facing so that its controller() lookup points back
            // here; flag 3 updates neighbours and sends the change to clients.
            level.setBlock(partner, DEBlocks.RESEARCH_STATION_PART.get().defaultBlockState().setValue(FACING, state.getValue(FACING)), 3);
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        var partner = partner(pos, state);
        // Only a part block is removed, and not when the new state is still this block;
        // removeBlock leaves no drop for the part.
        if (!newState.is(this) && level.getBlockState(partner).is(DEBlocks.RESEARCH_STATION_PART.get())) {
            level.removeBlock(partner, false);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    /** The placer owns the grid node, and a station id carried by the item is restored, as for a dismantled station. */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        if (level.getBlockEntity(pos) instanceof ResearchStationBlockEntity station) {
            // A placer that is not a player leaves the owner unset and passes null to the settings
            // import.
            var player = placer instanceof Player placing ? placing : null;
            if (player != null) {
                station.getMainNode().setOwningPlayer(player);
            }
            station.importSettings(SettingsFrom.DISMANTLE_ITEM, stack.getComponents(), player);
        }
    }

    /** Opens the station's menu for the player, on the server. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof ResearchStationBlockEntity station) {
            ResearchStationMenu.open(serverPlayer, station);
        }
        // Both sides report success: the client swings the hand and the server consumes the click.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ResearchStationBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker on the client or for another entity type, which also makes the cast below
        // valid.
        return level.isClientSide() || type != DEBlockEntities.RESEARCH_STATION.get() ? null
                : (tickLevel, pos, tickState, entity) -> ((ResearchStationBlockEntity) entity).serverTick();
    }
}
