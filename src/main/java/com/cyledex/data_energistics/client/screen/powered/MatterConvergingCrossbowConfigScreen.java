/*
 * Client screen for choosing the crossbow mode. selectMode checks the held stack locally and sends
 * a payload naming the mode only when that mode is usable, leaving the server to apply it.
 */
package com.cyledex.data_energistics.client.screen.powered;

import com.cyledex.data_energistics.common.item.powered.MatterConvergingCrossbowItem;
import com.cyledex.data_energistics.common.item.powered.MatterConvergingCrossbowMode;
import com.cyledex.data_energistics.common.network.packets.action.MatterConvergingCrossbowModePayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The matter converging crossbow's config screen: picks the mode of the crossbow the player holds
 * (main hand first, as the server's handler looks).
 */
public final class MatterConvergingCrossbowConfigScreen extends Screen {
    public MatterConvergingCrossbowConfigScreen() {
        super(Component.translatable("screen.data_energistics.matter_converging_crossbow"));
    }

    /**
     * Asks the server to switch the held crossbow to the mode. False, and nothing is sent, when no
     * crossbow is held or the mode is not researched on it.
     */
    public boolean selectMode(MatterConvergingCrossbowMode mode) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return false;
        }
        // The off hand is read whenever the main hand is not a crossbow, so the check below still
        // rejects a player who holds none.
        ItemStack stack = player.getItemInHand(player.getMainHandItem().getItem() instanceof MatterConvergingCrossbowItem
                ? InteractionHand.MAIN_HAND
                : InteractionHand.OFF_HAND);
        // The unlock check runs before anything is sent, and the payload carries only the mode,
        // not the hand or the stack.
        if (!(stack.getItem() instanceof MatterConvergingCrossbowItem) || !MatterConvergingCrossbowItem.isModeUnlocked(stack, mode)) {
            return false;
        }
        // True only reports that the request was sent; what happens to the stack is decided on the
        // server.
        PacketDistributor.sendToServer(new MatterConvergingCrossbowModePayload(mode));
        return true;
    }
}
