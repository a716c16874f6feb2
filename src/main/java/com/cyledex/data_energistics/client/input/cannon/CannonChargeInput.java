/*
 * Reports the local player's rail cannon draw to the server each tick, and can abort a draw; tick
 * is driven by the client tick listener that ClientGameEventRegistrar adds.
 */
package com.cyledex.data_energistics.client.input.cannon;

import com.cyledex.data_energistics.common.item.powered.MatterConvergingCrossbowItem;
import com.cyledex.data_energistics.common.item.powered.MatterConvergingCrossbowMode;
import com.cyledex.data_energistics.common.network.packets.action.CannonChargePayload;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client side of the rail cannon's charge.
 */
public final class CannonChargeInput {
    /** Ticks of draw to a full charge. The tree names no rail charge time; this is a vanilla crossbow's draw. */
    private static final int FULL_CHARGE_TICKS = 25;

    /**
     * Static input helper only; never instantiated.
     */
    private CannonChargeInput() {
    }

    /**
     * Each client tick while the local player draws a crossbow in rail mode, sends the server the charge held: the
     * fraction of a full draw, 0 to 1, sent until it is full.
     */
    public static void tick() {
        var player = Minecraft.getInstance().player;
        // Every check must hold: there is a player, an item is in use, that item is the converging
        // crossbow in rail mode, and use has lasted at most a full draw.
        if (player != null && player.isUsingItem() && player.getUseItem().getItem() instanceof MatterConvergingCrossbowItem
                && MatterConvergingCrossbowItem.mode(player.getUseItem()) == MatterConvergingCrossbowMode.RAIL
                && player.getTicksUsingItem() <= FULL_CHARGE_TICKS) {
            // The float cast avoids integer division: 10 ticks send 0.4 and 25 send 1.0, and from
            // tick 26 on nothing more is sent.
            PacketDistributor.sendToServer(new CannonChargePayload(player.getTicksUsingItem() / (float) FULL_CHARGE_TICKS));
        }
    }

    /**
     * Drops a charge in progress: the local player lets go of the drawn crossbow without releasing
     * it, so nothing is fired. The server drops the stored charge itself when the mode key arrives.
     */
    public static void cancel() {
        var player = Minecraft.getInstance().player;
        // Stops any use of this crossbow class, whatever its mode.
        if (player != null && player.isUsingItem() && player.getUseItem().getItem() instanceof MatterConvergingCrossbowItem) {
            player.stopUsingItem();
        }
    }
}
