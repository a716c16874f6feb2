package com.cyledex.data_energistics.common.item.powered;

import com.cyledex.data_energistics.api.research.ResearchAccess;
import com.cyledex.data_energistics.common.data.DEDataComponents;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * The matter converging crossbow (the star shard): a powered weapon that fires grenades, rail shots
 * or bolts, as its mode component says. Each mode is unlocked on the stack by its own research.
 */
public class MatterConvergingCrossbowItem extends Item implements ConditionalDataFlowCellItem {
    public MatterConvergingCrossbowItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    /** The stack's mode; a stack that never switched fires grenades. */
    public static MatterConvergingCrossbowMode mode(ItemStack stack) {
        String id = stack.get(DEDataComponents.MATTER_CONVERGING_CROSSBOW_MODE.get());
        return id == null ? MatterConvergingCrossbowMode.GRENADE : MatterConvergingCrossbowMode.byId(id);
    }

    /** Whether the mode's research has been applied to this stack. */
    public static boolean isModeUnlocked(ItemStack stack, MatterConvergingCrossbowMode mode) {
        return ResearchAccess.hasUpgrade(stack, mode.researchId());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable("research.data_energistics.weapon_mode." + mode(stack).nameKey()));
        appendEnergyHoverText(stack, tooltip);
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
