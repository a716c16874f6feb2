/*
 * Client-side pick-block redirect: when the pick key targets a block whose clone item the player
 * does not already carry, the press is cancelled and the hit result goes to the server in a
 * TerminalPickBlockPayload instead. The static enabled flag gates this, is set through
 * enabled(boolean), and is reset on logout so the setting does not carry into the next connection.
 */
package com.cyledex.data_energistics.client.terminal.magnet;

import com.cyledex.data_energistics.common.network.packets.terminal.TerminalPickBlockPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jspecify.annotations.NullMarked;

@NullMarked
@EventBusSubscriber(modid = "data_energistics", value = Dist.CLIENT)
public final class TerminalPickBlockClient {
    /**
     * Shared by both handlers; false until enabled(true) is called.
     */
    private static boolean enabled;

    private TerminalPickBlockClient() {}

    public static void enabled(boolean value) {
        enabled = value;
    }

    @SubscribeEvent
    public static void pickBlock(InputEvent.InteractionKeyMappingTriggered event) {
        var minecraft = Minecraft.getInstance();
        var player = minecraft.player;
        var level = minecraft.level;
        // Acts only on a pick-block press in the world with no screen open, for a player in
        // neither creative nor spectator mode, aimed at an actual block; every other case leaves
        // the event untouched.
        if (!enabled || !event.isPickBlock() || minecraft.screen != null || player == null || level == null
                || player.isCreative() || player.isSpectator()
                || !(minecraft.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) {
            return;
        }
        var state = level.getBlockState(hit.getBlockPos());
        var stack = state.getCloneItemStack(hit, level, hit.getBlockPos(), player);
        // An empty clone stack means nothing to pick, and a non-negative slot index means the item
        // is already in the inventory, so normal pick-block can select it.
        if (stack.isEmpty() || player.getInventory().findSlotMatchingItem(stack) >= 0) {
            return;
        }

        PacketDistributor.sendToServer(new TerminalPickBlockPayload(hit));
        // Cancelling stops the local pick action, and turning off the swing avoids a hand
        // animation for a press handled by the server.
        event.setSwingHand(false);
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void disconnected(ClientPlayerNetworkEvent.LoggingOut event) {
        enabled = false;
    }
}
