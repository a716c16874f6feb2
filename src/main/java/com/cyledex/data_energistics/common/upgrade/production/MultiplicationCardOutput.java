/*
 * Scales machine outputs when a Multiplication Card is installed in the given upgrade inventory,
 * and writes those outputs into a machine's output slot. Every boost first checks isInstalled.
 * doubleOutput doubles item and generic stacks, while the external variants add half again,
 * rounded up, through the long boostExternalAmount. insertExternalOutput sizes the slot with
 * externalOutputCapacity, which applies the same boost to the slot's native capacity and caps it
 * at 99. restoreExternalOutput puts a rejected export back under that same cap. Both slot writers
 * go through setItemDirect and write only when simulate is false.
 */
package com.cyledex.data_energistics.common.upgrade.production;

import appeng.api.inventories.InternalInventory;
import appeng.api.stacks.GenericStack;
import appeng.api.upgrades.IUpgradeInventory;

import com.cyledex.data_energistics.common.data.DEItems;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

/**
 * Applies the Multiplication Card's boosts to machine outputs and handles
 * inserting and restoring boosted outputs in a machine's output slot.
 */
@NullMarked
public final class MultiplicationCardOutput {
    /**
     * Caps boosted insertion and restoration alike, whatever the native capacity. A native
     * capacity of 64 boosts to 96 and stays under the cap, while 67 boosts to 101 and is clamped
     * to 99.
     */
    private static final int MAX_SAVED_STACK_COUNT = 99;

    private MultiplicationCardOutput() {
    }

    public static boolean isInstalled(final IUpgradeInventory upgrades) {
        // Any installed count above zero counts as installed, and every boost here depends only on
        // this boolean, so a second card adds nothing.
        return upgrades.getInstalledUpgrades(DEItems.MULTIPLICATION_CARD.get()) > 0;
    }

    /**
     * Returns the same instance when nothing changes, otherwise a copy with twice the count.
     * multiplyExact throws ArithmeticException on int overflow instead of wrapping.
     */
    public static ItemStack doubleOutput(final ItemStack output, final IUpgradeInventory upgrades) {
        return output.isEmpty() || !isInstalled(upgrades)
                ? output
                : output.copyWithCount(Math.multiplyExact(output.getCount(), 2));
    }

    /**
     * A null output passes through as null. Otherwise this builds a new stack of the same key with
     * twice the amount, and also throws rather than wrapping on long overflow.
     */
    public static @Nullable GenericStack doubleOutput(
            final @Nullable GenericStack output,
            final IUpgradeInventory upgrades
    ) {
        return output == null || !isInstalled(upgrades)
                ? output
                : new GenericStack(output.what(), Math.multiplyExact(output.amount(), 2L));
    }

    /**
     * Returns the original stack when the card is absent. With the card, any positive count grows,
     * so the caller then gets a copy.
     */
    public static ItemStack boostExternalOutput(final ItemStack output, final IUpgradeInventory upgrades) {
        if (output.isEmpty()) {
            return output;
        }
        final int amount = boostExternalAmount(output.getCount(), upgrades);
        return amount == output.getCount() ? output : output.copyWithCount(amount);
    }

    /**
     * Follows the same rules as the item variant on the fluid amount: with the card, 1000 becomes
     * 1500.
     */
    public static FluidStack boostExternalOutput(final FluidStack output, final IUpgradeInventory upgrades) {
        if (output.isEmpty()) {
            return output;
        }
        final int amount = boostExternalAmount(output.getAmount(), upgrades);
        return amount == output.getAmount() ? output : output.copyWithAmount(amount);
    }

    public static int boostExternalAmount(final int amount, final IUpgradeInventory upgrades) {
        // Widens to long so the addition cannot wrap; toIntExact then throws if the boosted value
        // no longer fits an int.
        return Math.toIntExact(boostExternalAmount((long) amount, upgrades));
    }

    /**
     * Negative amounts throw IllegalArgumentException even without a card. With the card, ceilDiv
     * rounds the added half up: 1 becomes 2, 5 becomes 8, 64 becomes 96, and zero stays zero.
     * addExact throws on long overflow.
     */
    public static long boostExternalAmount(final long amount, final IUpgradeInventory upgrades) {
        if (amount < 0) {
            throw new IllegalArgumentException("Production output amount cannot be negative");
        }
        // Adds half of the amount, rounded up.
        return isInstalled(upgrades) ? Math.addExact(amount, Math.ceilDiv(amount, 2L)) : amount;
    }

    /**
     * Scales by exactly 1.5 in floating point, with no rounding or sign check, unlike the count
     * boosts.
     */
    public static double boostExternalPower(final double amount, final IUpgradeInventory upgrades) {
        return isInstalled(upgrades) ? amount * 1.5D : amount;
    }

    /**
     * The boosted native capacity of the slot, capped at the saved stack limit.
     */
    public static int externalOutputCapacity(
            final InternalInventory inventory,
            final int slot,
            final ItemStack output,
            final IUpgradeInventory upgrades
    ) {
        // Native capacity is the smaller of the slot limit and the item's max stack size. A 64
        // slot holding a 16-stack item gives 16, which boosts to 24 and stays under 99.
        final int nativeCapacity = Math.min(inventory.getSlotLimit(slot), output.getMaxStackSize());
        return Math.min(MAX_SAVED_STACK_COUNT, boostExternalAmount(nativeCapacity, upgrades));
    }

    /**
     * Inserts the whole output into the slot if it fits within the boosted
     * capacity; otherwise nothing is inserted and the output is returned.
     */
    public static ItemStack insertExternalOutput(
            final InternalInventory inventory,
            final int slot,
            final ItemStack output,
            final boolean simulate,
            final IUpgradeInventory upgrades
    ) {
        if (output.isEmpty()) {
            return ItemStack.EMPTY;
        }
        final ItemStack current = inventory.getStackInSlot(slot);
        // Insertion is all or nothing: an invalid item, a different item or components in the
        // slot, or a total above the boosted capacity returns the whole output untouched. The sum
        // is taken as long so the comparison cannot overflow.
        if (!inventory.isItemValid(slot, output)
                || !current.isEmpty() && !ItemStack.isSameItemSameComponents(current, output)
                || (long) current.getCount() + output.getCount() > externalOutputCapacity(inventory, slot, output, upgrades)) {
            return output;
        }
        if (!simulate) {
            // Writes the merged count as a copy of the output, so the slot may hold more than its
            // native limit, up to the boosted capacity.
            inventory.setItemDirect(slot, output.copyWithCount(current.getCount() + output.getCount()));
        }
        return ItemStack.EMPTY;
    }

    /**
     * Puts a rejected export back into the slot, raising it to at most 99.
     */
    public static ItemStack restoreExternalOutput(
            final InternalInventory inventory,
            final int slot,
            final ItemStack output,
            final boolean simulate
    ) {
        if (output.isEmpty()) {
            return ItemStack.EMPTY;
        }
        final ItemStack current = inventory.getStackInSlot(slot);
        // Restoring ignores item validity, the slot limit and the card. It checks only for a
        // matching item and the 99 cap, and throws IllegalStateException instead of handing the
        // output back. For example, 40 in the slot plus a rejected 50 gives 90, while 40 plus 60
        // throws.
        final long restored = (long) current.getCount() + output.getCount();
        if (!current.isEmpty() && !ItemStack.isSameItemSameComponents(current, output)
                || restored > MAX_SAVED_STACK_COUNT) {
            throw new IllegalStateException("Cannot restore the complete machine output after a rejected export");
        }
        if (!simulate) {
            // The int cast cannot truncate because restored was just checked to be at most 99.
            inventory.setItemDirect(slot, output.copyWithCount((int) restored));
        }
        return ItemStack.EMPTY;
    }
}
