/*
 * Turns a digital anvil block into a falling entity that carries its block entity's saved data,
 * and uses that data again when the anvil breaks into an item. fall builds the entity on the
 * server, saves the host's data into blockData, clears the block and spawns the entity.
 * spawnAtLocation later rebuilds a temporary block entity from blockData, so its drops and any
 * additional ones are spawned instead of the bare anvil item.
 */
package com.cyledex.data_energistics.common.entity.anvil;

import com.cyledex.data_energistics.common.blockentity.machine.anvil.MeDigitalAnvilBlockEntity;
import com.cyledex.data_energistics.common.data.DEBlocks;
import com.cyledex.data_energistics.common.data.DEEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

@NullMarked
public final class FallingDigitalAnvilEntity extends FallingBlockEntity {
    public FallingDigitalAnvilEntity(EntityType<? extends FallingDigitalAnvilEntity> type, Level level) {
        super(type, level);
    }

    /**
     * The host is saved before the block is removed, so it must still hold its contents when this
     * is called.
     */
    public static FallingDigitalAnvilEntity fall(ServerLevel level, BlockPos pos, BlockState state,
                                                 MeDigitalAnvilBlockEntity host) {
        FallingDigitalAnvilEntity falling = new FallingDigitalAnvilEntity(DEEntities.FALLING_DIGITAL_ANVIL.get(), level);
        CompoundTag data = new CompoundTag();
        data.put("BlockState", NbtUtils.writeBlockState(state));
        data.putBoolean("DropItem", true);
        // Loading the tag through the save-data reader sets the carried block state and the drop
        // flag without separate setters.
        falling.readAdditionalSaveData(data);
        // Entities hit take 2 damage per block fallen, capped at 40.
        falling.setHurtsEntities(2.0F, 40);
        falling.blocksBuilding = true;
        falling.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        // Setting the previous coordinates to the new position keeps the first rendered frame from
        // interpolating from the origin.
        falling.xo = falling.getX();
        falling.yo = falling.getY();
        falling.zo = falling.getZ();
        falling.setStartPos(pos);
        falling.blockData = host.saveForFalling(level.registryAccess());
        // Replaces the block with its fluid's legacy block, which is air when dry or a fluid
        // source when waterlogged; flag 3 updates neighbours and clients.
        level.setBlock(pos, state.getFluidState().createLegacyBlock(), 3);
        level.addFreshEntity(falling);
        return falling;
    }

    // When the anvil item would drop, rebuild the block entity from the carried data so its full drops are spawned instead.
    @Override
    public @Nullable ItemEntity spawnAtLocation(ItemStack stack, float offsetY) {
        if (stack.is(DEBlocks.ME_DIGITAL_ANVIL.asItem()) && blockData != null && level() instanceof ServerLevel level) {
            // The temporary host is never placed in the world; it only supplies the data for the
            // drop calculation.
            MeDigitalAnvilBlockEntity host = new MeDigitalAnvilBlockEntity(blockPosition(), getBlockState());
            host.setLevel(level);
            host.loadWithComponents(blockData, level.registryAccess());
            List<ItemStack> drops = Block.getDrops(getBlockState(), level, blockPosition(), host);
            host.addAdditionalDrops(level, blockPosition(), drops);
            // Only the first spawned entity is returned, and the result is null when there are no
            // drops.
            ItemEntity first = null;
            for (ItemStack drop : drops) {
                ItemEntity spawned = super.spawnAtLocation(drop, offsetY);
                if (first == null) {
                    first = spawned;
                }
            }
            return first;
        }
        return super.spawnAtLocation(stack, offsetY);
    }
}
