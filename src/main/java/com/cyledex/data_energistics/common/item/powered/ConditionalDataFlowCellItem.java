/*
 * Supplies default energy rules for powered items: a fixed capacity and a fixed cost per action.
 * hasSufficientEnergy is checked before an action and consumeActionEnergy is paid after it.
 * Callers must make both calls; nothing here ties them together.
 */
package com.cyledex.data_energistics.common.item.powered;

import appeng.api.config.Actionable;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

/**
 * A powered item that pays a fixed amount of AE for each action (a hit, a broken block, a charged
 * throw) and refuses to act when it cannot pay.
 */
public interface ConditionalDataFlowCellItem extends PoweredEnergyItem {
    /**
     * At 800 an action, a full 1,600,000 store covers 2000 actions.
     */
    double DEFAULT_CAPACITY = 1_600_000.0D;
    double ACTION_ENERGY = 800.0D;

    @Override
    default double getAEMaxPower(ItemStack stack) {
        return DEFAULT_CAPACITY;
    }

    default double getActionEnergy(ItemStack stack) {
        return ACTION_ENERGY;
    }

    default boolean hasSufficientEnergy(ItemStack stack) {
        // Exactly one action's worth left still allows the action.
        return getAECurrentPower(stack) >= getActionEnergy(stack);
    }

    default void consumeActionEnergy(ItemStack stack) {
        // MODULATE really removes the energy; the extracted amount is not checked, so callers
        // check hasSufficientEnergy first.
        extractAEPower(stack, getActionEnergy(stack), Actionable.MODULATE);
    }

    /**
     * Adds the data-flow cell lines. Nothing in the tree says what an item's data-flow cell (its
     * {@code data_flow} research) holds, how large it is or what opens it: the storage cells'
     * handler opens only the portable digital storage cells. So no lines and no image are added.
     */
    default void appendConditionalCellInformationToTooltip(ItemStack stack, List<Component> tooltip) {
    }

    default Optional<TooltipComponent> getConditionalCellTooltipImage(ItemStack stack) {
        return Optional.empty();
    }
}
