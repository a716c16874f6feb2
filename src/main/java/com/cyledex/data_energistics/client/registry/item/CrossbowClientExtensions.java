/*
 * Picks how a living entity holds the converging crossbow item. There is no custom pose while the
 * entity is using another item, or this item in CROSSBOW mode. Otherwise the hold is two-handed or
 * single-handed depending on the opposite hand.
 */
package com.cyledex.data_energistics.client.registry.item;

import com.cyledex.data_energistics.common.data.DEEnumProxies;
import com.cyledex.data_energistics.common.item.powered.MatterConvergingCrossbowItem;
import com.cyledex.data_energistics.common.item.powered.MatterConvergingCrossbowMode;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import org.jspecify.annotations.Nullable;

/**
 * Supplies the crossbow hold arm pose, two-handed when the other hand is empty.
 */
public final class CrossbowClientExtensions implements IClientItemExtensions {
    @Override
    public HumanoidModel.@Nullable ArmPose getArmPose(
        LivingEntity entity,
        InteractionHand hand,
        ItemStack stack
    ) {
        // Returning null leaves the pose to the default model logic. That happens only while an
        // item is in use and that item is either something else or this crossbow in CROSSBOW mode.
        if (entity.isUsingItem()) {
            ItemStack using = entity.getUseItem();
            if (
                !(using.getItem() instanceof MatterConvergingCrossbowItem) ||
                MatterConvergingCrossbowItem.mode(using) == MatterConvergingCrossbowMode.CROSSBOW
            ) {
                return null;
            }
        }
        // Checks the hand opposite the one being posed. Empty gives CROSSBOW_HOLD and anything
        // held gives CROSSBOW_HOLD_SINGLE, the proxy value being cast through Object to ArmPose.
        ItemStack other = entity.getItemInHand(
            hand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND
        );
        return (HumanoidModel.ArmPose) (Object) (other.isEmpty()
            ? DEEnumProxies.CROSSBOW_HOLD
            : DEEnumProxies.CROSSBOW_HOLD_SINGLE).getValue();
    }
}
