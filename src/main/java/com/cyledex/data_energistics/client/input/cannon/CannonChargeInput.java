package com.cyledex.data_energistics.client.input.cannon;

import com.cyledex.data_energistics.common.item.powered.MatterConvergingCrossbowItem;

import net.minecraft.client.Minecraft;

/**
 * Client side of the rail cannon's charge.
 */
public final class CannonChargeInput {
    private CannonChargeInput() {
    }

    /**
     * Drops a charge in progress: the local player lets go of the drawn crossbow without releasing
     * it, so nothing is fired. The server drops the stored charge itself when the mode key arrives.
     */
    public static void cancel() {
        var player = Minecraft.getInstance().player;
        if (player != null && player.isUsingItem() && player.getUseItem().getItem() instanceof MatterConvergingCrossbowItem) {
            player.stopUsingItem();
        }
    }
}
