/*
 * Gives a plain item the powered-item energy tooltip and item bar from
 * ConditionalDataFlowCellItem; the class holds no action logic of its own.
 */
package com.cyledex.data_energistics.common.item.powered;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * The data crystal cutting knife: a cutting knife that runs on stored AE energy.
 */
public class PoweredCuttingKnifeItem extends Item implements ConditionalDataFlowCellItem {
    public PoweredCuttingKnifeItem(Properties properties) {
        // Forced to a stack size of one.
        super(properties.stacksTo(1));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // Energy lines come after the base lines, then the cell lines, which the interface's
        // default leaves empty.
        appendEnergyHoverText(stack, tooltip);
        appendConditionalCellInformationToTooltip(stack, tooltip);
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // The item bar shows stored energy.
        return isEnergyBarVisible(stack);
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        return getEnergyBarWidth(stack);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return getEnergyBarColor(stack);
    }
}
