/*
 * Adapts one acceptor callback into NeoForge item and fluid capabilities that accept insertion
 * only. The item handler shows a single slot that is always empty and turns the accepted count
 * into a remainder stack. The fluid handler extends VoidFluidHandler and overrides only fill, so
 * draining and tank queries keep the void behaviour. The itemsInto and fluidsInto helpers back
 * both handlers with an AE2 GenericStackInv by inserting the stack's key and amount.
 */
package com.cyledex.data_energistics.util;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.helpers.externalstorage.GenericStackInv;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.VoidFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

import org.jspecify.annotations.NullMarked;

/**
 * Item and fluid handlers that only take things in: what automation inserts is offered to an acceptor that says how
 * much of it it took. They show nothing and give nothing out.
 */
@NullMarked
public final class InsertOnlyHandlers {
    private InsertOnlyHandlers() {
    }

    /** Takes as much of the stack as it can (nothing for real when simulating) and says how much. */
    @FunctionalInterface
    public interface Acceptor<S> {
        /**
         * Both handlers clamp the result to the offered amount, so a return larger than the stack
         * counts as all of it taken.
         */
        long accept(S stack, boolean simulate);
    }

    public static IItemHandler items(Acceptor<ItemStack> acceptor) {
        return new IItemHandler() {
            @Override
            public int getSlots() {
                // A single slot is enough for automation to find a target, and every method
                // ignores the slot index.
                return 1;
            }

            @Override
            public ItemStack getStackInSlot(int slot) {
                return ItemStack.EMPTY;
            }

            @Override
            public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
                // Remainder is the offered count minus the accepted amount, clamped at zero: 10
                // offered with 4 accepted gives a copy of 6, and with 15 accepted gives an empty
                // stack.
                return stack.isEmpty() ? stack
                        : stack.copyWithCount(stack.getCount() - (int) Math.min(stack.getCount(), acceptor.accept(stack, simulate)));
            }

            @Override
            public ItemStack extractItem(int slot, int amount, boolean simulate) {
                return ItemStack.EMPTY;
            }

            @Override
            public int getSlotLimit(int slot) {
                // Only a hint to callers; insertItem never checks it, so a larger stack is still
                // offered in full.
                return 64;
            }

            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return true;
            }
        };
    }

    public static IFluidHandler fluids(Acceptor<FluidStack> acceptor) {
        return new VoidFluidHandler() {
            @Override
            public int fill(FluidStack resource, FluidAction action) {
                // The min against the int amount comes before the cast, so a large long result
                // cannot overflow the returned int.
                return resource.isEmpty() ? 0 : (int) Math.min(resource.getAmount(), acceptor.accept(resource, action.simulate()));
            }
        };
    }

    /** Items inserted go into the inventory's slots as AE2 keys. */
    public static IItemHandler itemsInto(GenericStackInv inventory) {
        // The amount the inventory reports taken becomes the acceptor result, and the simulate
        // flag is passed through as AE2's Actionable.
        return items((stack, simulate) -> inventory.insert(AEItemKey.of(stack), stack.getCount(), Actionable.ofSimulate(simulate), IActionSource.empty()));
    }

    /** Fluids filled in go into the inventory's slots as AE2 keys. */
    public static IFluidHandler fluidsInto(GenericStackInv inventory) {
        return fluids((stack, simulate) -> inventory.insert(AEFluidKey.of(stack), stack.getAmount(), Actionable.ofSimulate(simulate), IActionSource.empty()));
    }
}
