/*
 * ME digital anvil block. Placement and any neighbour change schedule a block tick FALL_DELAY
 * ticks later. That tick turns the block into a falling entity, handing it the block entity, when
 * the space below is free. The server ticker drives the block entity, a right-click opens its menu
 * for server players, and removal pops whatever the block entity adds as extra drops before the
 * usual cleanup.
 */
package com.cyledex.data_energistics.common.block.machine.anvil;

import com.cyledex.data_energistics.common.blockentity.machine.anvil.MeDigitalAnvilBlockEntity;
import com.cyledex.data_energistics.common.data.DEBlockEntities;
import com.cyledex.data_energistics.common.entity.anvil.FallingDigitalAnvilEntity;
import com.cyledex.data_energistics.common.menu.machine.anvil.MeDigitalAnvilMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

/**
 * The ME digital anvil: a networked block entity whose menu a right-click opens, and which falls like an anvil when
 * nothing holds it up.
 */
@NullMarked
public final class MeDigitalAnvilBlock extends Block implements EntityBlock {
    /** Ticks between a change below and the fall, as for vanilla falling blocks. */
    private static final int FALL_DELAY = 2;

    public MeDigitalAnvilBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MeDigitalAnvilBlockEntity(pos, state);
    }

    /**
     * The ticker is cast through its exact entity type so the lambda can call serverTick directly.
     * The unchecked cast is sound because it is returned only when type equals the anvil's type.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server owes refunds to the grid.
        return level.isClientSide() || type != DEBlockEntities.ME_DIGITAL_ANVIL.get()
                ? null
                : (BlockEntityTicker<T>) (BlockEntityTicker<MeDigitalAnvilBlockEntity>) (l, pos, s, host) -> host.serverTick();
    }

    /** A right-click opens the anvil's menu. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // The menu opens only on the server, and only while the position still holds an anvil
        // entity. Both sides report success, so the client swings the hand.
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof MeDigitalAnvilBlockEntity host) {
            MeDigitalAnvilMenu.open(serverPlayer, host);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Scheduling instead of falling at once lets a block placed in mid-air drop after a short
        // delay, like vanilla falling blocks.
        level.scheduleTick(pos, this, FALL_DELAY);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos,
                                   boolean movedByPiston) {
        // Any neighbour change rechecks support, not only a change in the block below.
        level.scheduleTick(pos, this, FALL_DELAY);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The anvil falls only when the block below is free, the anvil is at or above the build
        // floor and its block entity is present.
        if (FallingBlock.isFree(level.getBlockState(pos.below())) && pos.getY() >= level.getMinBuildHeight()
                && level.getBlockEntity(pos) instanceof MeDigitalAnvilBlockEntity host) {
            FallingDigitalAnvilEntity.fall(level, pos, state, host);
        }
    }

    /**
     * Drops what the block entity adds (owed refunds) when the block goes, as AE2's entity blocks do.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // newState.is(this) skips state changes of the anvil itself, so only a real removal or
        // replacement pops the owed items.
        if (!newState.is(this) && level.getBlockEntity(pos) instanceof MeDigitalAnvilBlockEntity host) {
            List<ItemStack> drops = new ArrayList<>();
            host.addAdditionalDrops(level, pos, drops);
            drops.forEach(drop -> popResource(level, pos, drop));
        }
        // super runs last because it removes the block entity, and the drops above were read from
        // it first.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
