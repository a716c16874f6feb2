// Stand-in for AE2's IAEItemPowerStorage: an item that stores AE power on its stack.
package appeng.api.implementations.items;

import appeng.api.config.Actionable;

import net.minecraft.world.item.ItemStack;

public interface IAEItemPowerStorage {
    /** Adds power; returns the part of amount that did not fit. */
    double injectAEPower(ItemStack stack, double amount, Actionable mode);

    /** Takes power; returns the amount taken. */
    double extractAEPower(ItemStack stack, double amount, Actionable mode);

    double getAEMaxPower(ItemStack stack);

    double getAECurrentPower(ItemStack stack);
}
