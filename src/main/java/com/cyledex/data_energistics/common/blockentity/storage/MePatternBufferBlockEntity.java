/*
 * Narrows the generic compartment to the pattern buffer by passing its block entity type and
 * CompartmentType to the base constructor and overriding the slot limit, the item check and the
 * menu.
 */
package com.cyledex.data_energistics.common.blockentity.storage;

import appeng.api.crafting.PatternDetailsHelper;

import com.cyledex.data_energistics.common.compartment.CompartmentType;
import com.cyledex.data_energistics.common.data.DEBlockEntities;
import com.cyledex.data_energistics.common.menu.storage.MePatternBufferMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** The compartment that holds a multiblock's encoded patterns, one per slot; nothing else goes in. */
public class MePatternBufferBlockEntity extends CompartmentBlockEntity {
    public MePatternBufferBlockEntity(BlockPos pos, BlockState state) {
        super(DEBlockEntities.ME_PATTERN_BUFFER_BLOCK_ENTITY.get(), CompartmentType.ME_PATTERN_BUFFER, pos, state);
    }

    @Override
    public int getMaxStackSize() {
        // A limit of 1 keeps each slot to a single pattern item, even when the offered stack is
        // larger.
        return 1;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Any stack that PatternDetailsHelper does not recognize as an encoded pattern is refused,
        // whatever the slot.
        return PatternDetailsHelper.isEncodedPattern(stack);
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // The menu is given this block entity as its container.
        return new MePatternBufferMenu(containerId, playerInventory, this);
    }
}
