/*
 * Presents a depot item stack as a fluid handler with exactly one tank. All fluid state lives on
 * the wrapped stack, and every query and transfer goes to static helpers on
 * DigitalStorageDepotBlockItem. Contents and validity are reported only while the stack is in
 * bucket mode.
 */
package com.cyledex.data_energistics.common.item.depot;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

public class DigitalStorageDepotFluidHandlerItem implements IFluidHandlerItem {
    private final ItemStack container;

    public DigitalStorageDepotFluidHandlerItem(ItemStack container) {
        this.container = container;
    }

    @Override
    public ItemStack getContainer() {
        return container;
    }

    @Override
    public int getTanks() {
        return 1;
    }

    @Override
    public FluidStack getFluidInTank(int tank) {
        // Only tank index 0 exists, and it shows the selected stored fluid only in bucket mode, so
        // any other index or mode reads as empty.
        if (tank == 0 && DigitalStorageDepotBlockItem.isBucketMode(container)) {
            return DigitalStorageDepotBlockItem.getSelectedStoredFluid(container);
        }
        return FluidStack.EMPTY;
    }

    @Override
    public int getTankCapacity(int tank) {
        // Unlike the contents, the capacity is reported for tank 0 whatever the bucket mode is.
        return tank == 0 ? DigitalStorageDepotBlockItem.getFluidCapacity(container) : 0;
    }

    @Override
    public boolean isFluidValid(int tank, FluidStack stack) {
        // The fill is simulated against a copy of the stack, and the fluid counts as valid only if
        // some amount would be accepted.
        return tank == 0
                && DigitalStorageDepotBlockItem.isBucketMode(container)
                && DigitalStorageDepotBlockItem.fillSelectedFluidSlot(container.copy(), stack, FluidAction.SIMULATE) > 0;
    }

    @Override
    public int fill(FluidStack resource, FluidAction action) {
        // The action is passed straight through, so EXECUTE changes the wrapped container itself.
        return DigitalStorageDepotBlockItem.fillSelectedFluidSlot(container, resource, action);
    }

    @Override
    public FluidStack drain(FluidStack resource, FluidAction action) {
        return DigitalStorageDepotBlockItem.drainSelectedFluidSlot(container, resource, action);
    }

    @Override
    public FluidStack drain(int maxDrain, FluidAction action) {
        return DigitalStorageDepotBlockItem.drainSelectedFluidSlot(container, maxDrain, action);
    }
}
