/*
 * Adapts an AE-powered stack to NeoForge's IEnergyStorage. It converts FE amounts to AE with
 * PowerUnit and passes them to the item's IAEItemPowerStorage methods on the given stack. Reported
 * amounts are converted back and truncated to int.
 */
package com.cyledex.data_energistics.common.item.powered;

import appeng.api.config.Actionable;
import appeng.api.config.PowerUnit;
import appeng.api.implementations.items.IAEItemPowerStorage;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.energy.IEnergyStorage;

/**
 * Forge Energy view of an AE-powered stack, at AE2's rate of 2 FE to 1 AE. It only charges: FE
 * cannot be drawn back out of the item.
 */
public final class PoweredItemEnergyStorage implements IEnergyStorage {
    private final ItemStack stack;
    /**
     * The item's power methods, always called with the stack above.
     */
    private final IAEItemPowerStorage storage;

    public PoweredItemEnergyStorage(ItemStack stack, IAEItemPowerStorage storage) {
        this.stack = stack;
        this.storage = storage;
    }

    /**
     * Returns the FE taken, e.g. 1000 FE into a stack with 200 AE of room stores 200 AE and
     * returns 400.
     */
    @Override
    public int receiveEnergy(int toReceive, boolean simulate) {
        // Zero or negative offers take nothing and never reach the item.
        if (toReceive <= 0) {
            return 0;
        }
        double offered = PowerUnit.FE.convertTo(PowerUnit.AE, toReceive);
        double left = storage.injectAEPower(stack, offered, simulate ? Actionable.SIMULATE : Actionable.MODULATE);
        // The FE taken is what AE accepted, converted back. The min caps it at the request in case
        // conversion rounding overshoots, and the cast drops any fraction.
        return (int) Math.min(toReceive, PowerUnit.AE.convertTo(PowerUnit.FE, offered - left));
    }

    /**
     * Always 0, matching canExtract returning false.
     */
    @Override
    public int extractEnergy(int toExtract, boolean simulate) {
        return 0;
    }

    @Override
    public int getEnergyStored() {
        return toFe(storage.getAECurrentPower(stack));
    }

    @Override
    public int getMaxEnergyStored() {
        return toFe(storage.getAEMaxPower(stack));
    }

    @Override
    public boolean canExtract() {
        return false;
    }

    @Override
    public boolean canReceive() {
        return true;
    }

    private static int toFe(double ae) {
        // AE capacity is a double, so large values are capped at Integer.MAX_VALUE before the
        // cast.
        return (int) Math.min(Integer.MAX_VALUE, PowerUnit.AE.convertTo(PowerUnit.FE, ae));
    }
}
