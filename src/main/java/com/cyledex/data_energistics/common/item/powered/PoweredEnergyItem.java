/*
 * Stores an item's AE energy as a double in the stack's STORED_ENERGY component and exposes it to
 * AE2 through IAEItemPowerStorage; the implementing item supplies only getAEMaxPower. Injection
 * and extraction both read the current value through getAECurrentPower and write the component
 * back only on MODULATE, so SIMULATE calls never touch the stack. The tooltip and bar helpers read
 * the same two values, and an item forwards its vanilla tooltip and bar hooks to them, as the
 * sword does.
 */
package com.cyledex.data_energistics.common.item.powered;

import appeng.api.config.Actionable;
import appeng.api.ids.AEComponents;
import appeng.api.implementations.items.IAEItemPowerStorage;

import java.awt.Color;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * An item that keeps AE power on its stack (AE2's STORED_ENERGY component), up to a capacity the
 * item gives. Also builds the energy tooltip line and durability-style bar.
 */
public interface PoweredEnergyItem extends IAEItemPowerStorage {
    /**
     * A stack that never stored energy reads as 0. Every other method here goes through this
     * getter, so an override of it changes what they all see.
     */
    @Override
    default double getAECurrentPower(ItemStack stack) {
        return stack.getOrDefault(AEComponents.STORED_ENERGY, 0.0D);
    }

    /**
     * Fills up to the capacity and returns what did not fit, e.g. 300 into 900 of 1000 stores 100
     * and returns 200.
     */
    @Override
    default double injectAEPower(ItemStack stack, double amount, Actionable mode) {
        double current = getAECurrentPower(stack);
        // Room is capacity minus current. If the stack already holds more than its capacity, or
        // the amount is negative, the outer max keeps accepted at 0 and nothing is written.
        double accepted = Math.max(0.0D, Math.min(amount, getAEMaxPower(stack) - current));
        if (mode == Actionable.MODULATE && accepted > 0.0D) {
            stack.set(AEComponents.STORED_ENERGY, current + accepted);
        }
        return amount - accepted;
    }

    /**
     * Takes at most what is stored and returns the amount taken; SIMULATE leaves the stack as it
     * was.
     */
    @Override
    default double extractAEPower(ItemStack stack, double amount, Actionable mode) {
        double current = getAECurrentPower(stack);
        double extracted = Math.max(0.0D, Math.min(amount, current));
        if (mode == Actionable.MODULATE && extracted > 0.0D) {
            stack.set(AEComponents.STORED_ENERGY, current - extracted);
        }
        return extracted;
    }

    default void appendEnergyHoverText(ItemStack stack, List<Component> tooltip) {
        double max = getAEMaxPower(stack);
        double current = getAECurrentPower(stack);
        // Both amounts are shown rounded with grouping separators, and the percent is whole, e.g.
        // 250 of 1000 gives 25. A zero capacity shows 0 instead of dividing by zero.
        tooltip.add(Component.translatable("tooltip.data_energistics.stored_energy",
                String.format("%,.0f", current), String.format("%,.0f", max),
                String.format("%.0f", max > 0.0D ? current * 100.0D / max : 0.0D)));
    }

    /**
     * Hidden when the item has no capacity, the same case in which the width and colour below fall
     * back to empty.
     */
    default boolean isEnergyBarVisible(ItemStack stack) {
        return getAEMaxPower(stack) > 0.0D;
    }

    /**
     * 13 pixels at full charge, rounded: 0.5 of the capacity gives 7.
     */
    default int getEnergyBarWidth(ItemStack stack) {
        double max = getAEMaxPower(stack);
        return max <= 0.0D ? 0 : (int) Math.round(13.0D * Math.min(1.0D, getAECurrentPower(stack) / max));
    }

    /**
     * Red when empty through yellow to green when full, as vanilla shades durability.
     */
    default int getEnergyBarColor(ItemStack stack) {
        double max = getAEMaxPower(stack);
        float fill = max <= 0.0D ? 0.0F : (float) Math.min(1.0D, getAECurrentPower(stack) / max);
        // Hue runs from 0 (red) at empty to 1/3 (green) at full. The mask drops the alpha byte
        // that HSBtoRGB puts in the top bits.
        return Color.HSBtoRGB(fill / 3.0F, 1.0F, 1.0F) & 0xFFFFFF;
    }
}
