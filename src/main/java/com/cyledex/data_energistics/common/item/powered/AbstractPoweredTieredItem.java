/*
 * Gives a tiered tool its energy rules by forwarding to ConditionalDataFlowCellItem's defaults.
 * hurtEnemy and mineBlock each check hasSufficientEnergy, then pay one action's energy on the
 * server only. The tooltip and item bar show the stored energy instead of durability.
 */
package com.cyledex.data_energistics.common.item.powered;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Base of the data crystal tools: a tiered tool that runs on stored AE energy instead of
 * durability. Hits and broken blocks cost action energy; an empty tool does nothing.
 */
public abstract class AbstractPoweredTieredItem extends TieredItem implements ConditionalDataFlowCellItem {
    protected AbstractPoweredTieredItem(Tier tier, Properties properties) {
        // Forced to a stack size of one, whatever the caller's properties say.
        super(tier, properties.stacksTo(1));
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // The check runs on both sides so client and server agree; an empty tool returns false and
        // pays nothing.
        if (!hasSufficientEnergy(stack)) {
            return false;
        }
        // Only the server spends energy, so each hit costs one action's energy once, not once per
        // side.
        if (!attacker.level().isClientSide) {
            consumeActionEnergy(stack);
        }
        return true;
    }

    @Override
    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
        if (!hasSufficientEnergy(stack)) {
            return false;
        }
        if (!level.isClientSide) {
            consumeActionEnergy(stack);
        }
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // Energy lines come after the base lines and before the cell lines.
        appendEnergyHoverText(stack, tooltip);
        appendConditionalCellInformationToTooltip(stack, tooltip);
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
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
