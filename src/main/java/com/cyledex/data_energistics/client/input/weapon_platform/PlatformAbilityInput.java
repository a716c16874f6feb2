/*
 * Keeps the player's platform motion attachment in step with the platform snapshot and forwards
 * movement keys to the server. Before each client tick, the ability bits and flight settings are
 * copied into the attachment. On each movement-input update, the movement keys are packed into a
 * bitmask, stored on the attachment and sent to the server, but only while movement is locked or
 * the player is flying.
 */
package com.cyledex.data_energistics.client.input.weapon_platform;

import com.cyledex.data_energistics.client.weapon.platform.PlatformClientState;
import com.cyledex.data_energistics.common.data.DEAttachments;
import com.cyledex.data_energistics.common.weapon.platform.model.PlatformAbility;
import com.lowdragmc.lowdraglib2.networking.rpc.RPCPacketDistributor;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;

@EventBusSubscriber(value = Dist.CLIENT, modid = "data_energistics")
public final class PlatformAbilityInput {
    @SubscribeEvent
    public static void tick(ClientTickEvent.Pre event) {
        var minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return;
        }
        var motion = minecraft.player.getData(DEAttachments.PLATFORM_MOTION);
        var active = PlatformClientState.snapshot.systems().active();
        // Locking follows the MOVEMENT_PROTECTION ability bit.
        motion.locked = (active & PlatformAbility.MOVEMENT_PROTECTION.flag) != 0;
        motion.maximumFlightSpeed = PlatformClientState.snapshot.systems().settings().maximumFlightSpeed();
        motion.flying = (active & PlatformAbility.FLIGHT.flag) != 0;
        // Permanent flight counts only while the FLIGHT bit is active.
        motion.permanentFlight = motion.flying && PlatformClientState.snapshot.systems().settings().permanentFlight();
        var localNoclip = (active & PlatformAbility.NOCLIP.flag) != 0;
        // Keep noclip after the platform is gone until the player is no longer inside a block.
        motion.noclip = localNoclip || motion.noclip && !PlatformClientState.snapshot.present()
                && !minecraft.player.level().noCollision(minecraft.player, minecraft.player.getBoundingBox().deflate(0.01));
    }

    @SubscribeEvent
    public static void input(MovementInputUpdateEvent event) {
        var player = event.getEntity();
        if (!player.hasData(DEAttachments.PLATFORM_MOTION)) {
            return;
        }
        var motion = player.getData(DEAttachments.PLATFORM_MOTION);
        // Input is forwarded only when movement is locked or the player is flying.
        if (!motion.locked) {
            if (!motion.flying) {
                return;
            }
        }

        var minecraft = Minecraft.getInstance();
        var keys = event.getInput();
        // Bits: up 1, down 2, left 4, right 8, jump 16, shift 32, sprint 64; for example, forward
        // plus sprint gives 65. While any screen is open the mask is 0, so held keys do not steer.
        var input = minecraft.screen == null ? (keys.up ? 1 : 0) | (keys.down ? 2 : 0) | (keys.left ? 4 : 0)
                | (keys.right ? 8 : 0) | (keys.jumping ? 16 : 0) | (keys.shiftKeyDown ? 32 : 0)
                | (minecraft.options.keySprint.isDown() ? 64 : 0) : 0;
        motion.input = input;
        // Sent on every input update, including a mask of 0, so the server sees keys being
        // released.
        RPCPacketDistributor.rpcToServer("data_energistics:weapon_platform_request", 16, 0, input);
    }
}
