/*
 * A pattern provider block entity whose logic is always an AdaptivePatternProviderLogic, so
 * pattern pushes go through the adaptive dispatch engines. It also lets machines insert results
 * into the logic's return inventory, as items or fluids, and only from the faces the provider
 * pushes to. It shows up in the pattern terminal as its own group, with this block as the icon.
 */
package com.cyledex.data_energistics.common.blockentity.patternprovider;

import appeng.api.implementations.blockentities.PatternContainerGroup;
import appeng.api.inventories.InternalInventory;
import appeng.api.networking.IGrid;
import appeng.api.stacks.AEItemKey;
import appeng.blockentity.crafting.PatternProviderBlockEntity;
import appeng.helpers.patternprovider.PatternProviderLogic;
import appeng.helpers.patternprovider.PatternProviderLogicHost;

import com.cyledex.data_energistics.common.data.DEBlockEntities;
import com.cyledex.data_energistics.common.data.DEBlocks;
import com.cyledex.data_energistics.util.InsertOnlyHandlers;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

import org.jspecify.annotations.Nullable;

/**
 * The adaptive pattern provider block; an AE2 pattern provider block turns into it with its patterns. Its logic
 * dispatches patterns through the registered dispatch engines ({@link AdaptivePatternProviderLogic}).
 */
public class AdaptivePatternProviderBlockEntity extends PatternProviderBlockEntity implements PatternProviderLogicHost {
    public AdaptivePatternProviderBlockEntity(BlockPos pos, BlockState state) {
        super(DEBlockEntities.ADAPTIVE_PATTERN_PROVIDER_BLOCK_ENTITY.get(), pos, state);
    }

    @Override
    protected PatternProviderLogic createLogic() {
        // The base class asks for its logic through this factory. The adaptive logic gets the same
        // main node and this host.
        return new AdaptivePatternProviderLogic(getMainNode(), this);
    }

    @Override
    public AdaptivePatternProviderLogic getLogic() {
        // The cast always holds, because createLogic above only ever builds an
        // AdaptivePatternProviderLogic.
        return (AdaptivePatternProviderLogic) super.getLogic();
    }

    /**
     * Machines hand results back into the return inventory through this: unsided or from a face it pushes to
     * ({@link #getTargets()}); null from any other face.
     */
    public @Nullable IItemHandler getExternalReturnItemHandler(@Nullable Direction side) {
        // Both handlers write into the same return inventory, so items and fluids that come back
        // are held together until the provider sends them on.
        return takesReturnsFrom(side) ? InsertOnlyHandlers.itemsInto(getLogic().getReturnInv()) : null;
    }

    /** The fluid form of {@link #getExternalReturnItemHandler}, under the same side rule. */
    public @Nullable IFluidHandler getExternalReturnFluidHandler(@Nullable Direction side) {
        return takesReturnsFrom(side) ? InsertOnlyHandlers.fluidsInto(getLogic().getReturnInv()) : null;
    }

    private boolean takesReturnsFrom(@Nullable Direction side) {
        // A null side counts as an unsided query and is always accepted. For example, if the
        // provider pushes only to NORTH, a query from NORTH gets a handler and one from UP gets
        // null.
        return side == null || getTargets().contains(side);
    }

    @Override
    public BlockEntity getBlockEntity() {
        return this;
    }

    @Override
    public @Nullable IGrid getGrid() {
        return getMainNode().getGrid();
    }

    @Override
    public InternalInventory getTerminalPatternInventory() {
        return getLogic().getPatternInv();
    }

    @Override
    public PatternContainerGroup getTerminalGroup() {
        // The terminal group uses the provider block's item as its icon and a translated block
        // name as its label, with no extra tooltip lines.
        return new PatternContainerGroup(AEItemKey.of(DEBlocks.ADAPTIVE_PATTERN_PROVIDER.get()),
                Component.translatable("block.data_energistics.adaptive_pattern_provider"), List.of());
    }
}
