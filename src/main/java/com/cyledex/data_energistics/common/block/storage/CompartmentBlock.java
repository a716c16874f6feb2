/*
 * One block class serves several compartment kinds by taking their block-entity type as a
 * supplier, which is used both to create the entity and to pick the server ticker. A right-click
 * on the server opens the compartment menu. When the block is replaced by a different block, every
 * slot is emptied into item drops before the entity goes.
 */
package com.cyledex.data_energistics.common.block.storage;

import com.cyledex.data_energistics.common.blockentity.storage.CompartmentBlockEntity;
import com.cyledex.data_energistics.common.menu.storage.CompartmentMenu;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The block of a compartment (a warehouse or the pattern buffer): it holds the compartment's block entity, ticks it
 * on the server, opens its menu on a right-click and drops its stacks when it goes.
 */
public class CompartmentBlock extends Block implements EntityBlock {
    /**
     * Read on each use rather than at construction; the ticker compares against it by identity.
     */
    private final Supplier<? extends BlockEntityType<? extends CompartmentBlockEntity>> type;

    public CompartmentBlock(Properties properties, Supplier<? extends BlockEntityType<? extends CompartmentBlockEntity>> type) {
        super(properties);
        this.type = type;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return type.get().create(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // The client side or a foreign type gets no ticker; the identity check also guarantees the
        // cast.
        return level.isClientSide() || blockEntityType != type.get()
                ? null
                : (l, pos, s, blockEntity) -> ((CompartmentBlockEntity) blockEntity).serverTick();
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Only a ServerPlayer opens the menu, so the menu opens on the server alone.
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof CompartmentBlockEntity host) {
            CompartmentMenu.open(serverPlayer, host);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Skipped when the new state is still this block, so a state change keeps the contents.
        if (!newState.is(this) && level.getBlockEntity(pos) instanceof CompartmentBlockEntity host) {
            for (int slot = 0; slot < host.getContainerSize(); slot++) {
                // removeItemNoUpdate empties the slot while handing its stack to popResource, so
                // nothing stays behind to drop twice.
                popResource(level, pos, host.removeItemNoUpdate(slot));
            }
        }
        // Runs after the loop, because the base removal is what discards the block entity read
        // above.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
