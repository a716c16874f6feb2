/*
 * Holds a fixed number of item slots, taken from the compartment type at construction, behind the
 * vanilla Container methods, and opens a menu named after its block. Each write that changes a
 * slot marks the block entity changed so it is saved. Loading first empties every slot and then
 * reads the saved list, since the vanilla loader sets only the slots present in the tag and would
 * otherwise leave older stacks in the rest.
 */
package com.cyledex.data_energistics.common.blockentity.storage;

import appeng.blockentity.grid.AENetworkedBlockEntity;

import com.cyledex.data_energistics.common.compartment.CompartmentType;

import java.util.Collections;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A compartment block: the slots of its {@link CompartmentType}, saved with the block, and the menu a right-click
 * opens on them.
 */
public abstract class CompartmentBlockEntity extends AENetworkedBlockEntity implements Container, MenuProvider {
    /** A player farther than this from the block's centre can no longer use its menu. */
    private static final double MAX_DISTANCE_SQR = 64.0D;

    private final CompartmentType type;
    private final NonNullList<ItemStack> items;

    protected CompartmentBlockEntity(BlockEntityType<?> blockEntityType, CompartmentType type, BlockPos pos, BlockState state) {
        super(blockEntityType, pos, state);
        this.type = type;
        // The slot count is fixed here; the list never grows or shrinks later.
        this.items = NonNullList.withSize(type.slots(), ItemStack.EMPTY);
    }

    public CompartmentType type() {
        return type;
    }

    /** Runs each server tick. */
    public void serverTick() {
    }

    @Override
    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        // Splits up to the amount off the stored stack in place; the block is marked changed only
        // when something was actually taken.
        ItemStack taken = items.get(slot).split(amount);
        if (!taken.isEmpty()) {
            setChanged();
        }
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        // Takes the whole stack and leaves the slot empty without marking the block changed.
        ItemStack taken = items.get(slot);
        items.set(slot, ItemStack.EMPTY);
        return taken;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        setChanged();
    }

    @Override
    public void clearContent() {
        Collections.fill(items, ItemStack.EMPTY);
        setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        // False once the block entity is removed, has no level or has been replaced at its
        // position. The distance is squared: 64 allows 8 blocks, so a player exactly 8 blocks from
        // the centre still passes.
        return !isRemoved() && level != null && level.getBlockEntity(worldPosition) == this
                && player.distanceToSqr(worldPosition.getCenter()) <= MAX_DISTANCE_SQR;
    }

    @Override
    public void loadTag(CompoundTag data, HolderLookup.Provider registries) {
        super.loadTag(data, registries);
        // Empties every slot before loading, so a slot the saved data leaves out ends up empty.
        for (int slot = 0; slot < items.size(); slot++) {
            items.set(slot, ItemStack.EMPTY);
        }
        ContainerHelper.loadAllItems(data, items, registries);
    }

    @Override
    public void saveAdditional(CompoundTag data, HolderLookup.Provider registries) {
        super.saveAdditional(data, registries);
        ContainerHelper.saveAllItems(data, items, registries);
    }
}
