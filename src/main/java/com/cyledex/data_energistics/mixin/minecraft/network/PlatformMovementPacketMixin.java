/*
 * Filters player movement packets and teleports while platform motion controls the player. The
 * handleMovePlayer wrapper first moves onto the server thread and drops every packet from a frozen
 * player. If PlatformMotion is not locked, it passes the packet straight through. When locked, it
 * compares the requested displacement with the motion implied by the player's recent input and
 * discards moves that head away from it. Accepted moves run with the state's permits counter
 * raised by one for the duration of the vanilla call. Separately, the absolute teleport overload
 * is cancelled while PlatformMotion reports the player blocked.
 */
package com.cyledex.data_energistics.mixin.minecraft.network;

import com.cyledex.data_energistics.common.data.DEAttachments;
import com.cyledex.data_energistics.common.weapon.platform.ability.PlatformMotion;
import com.cyledex.data_energistics.common.weapon.platform.ability.PlatformMotionState;
import com.cyledex.data_energistics.common.weapon.platform.domain.DomainStasis;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.Set;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketUtils;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerGamePacketListenerImpl.class)
public abstract class PlatformMovementPacketMixin {

    @Shadow
    public ServerPlayer player;

    @WrapMethod(method = "handleMovePlayer")
    private void dataEnergistics$inputMovement(ServerboundMovePlayerPacket packet, Operation<Void> original) {
        // This runs before any player state is read. Off the server thread it schedules the packet
        // and throws, so everything below runs only on the server thread.
        PacketUtils.ensureRunningOnSameThread((Packet) packet, (ServerGamePacketListenerImpl)(Object)this, this.player.serverLevel());
        if (DomainStasis.frozen(this.player)) return;
        if (!PlatformMotion.locked(this.player)) {
            original.call(packet);
            return;
        }
        PlatformMotionState state = this.player.getData(DEAttachments.PLATFORM_MOTION);
        // Each packet getter falls back to the current coordinate, so a packet without a position
        // yields a zero displacement.
        Vec3 requested = new Vec3(packet.getX(this.player.getX()), packet.getY(this.player.getY()), packet.getZ(this.player.getZ())).subtract(this.player.position());
        // Input older than 5 ticks counts as none. With tickCount 100 and inputAt 94 the gap is 6,
        // so 0 is passed.
        Vec3 expected = PlatformMotion.inputMotion(this.player, this.player.tickCount - state.inputAt <= 5 ? state.input : 0);
        // While locked, drop any movement that does not follow the recent input direction.
        if (requested.lengthSqr() > 1.0E-6 && (expected.lengthSqr() == 0.0D || requested.dot(expected) <= 0.0D)) return;
        state.permits++;
        // The finally restores permits even if the vanilla handler throws, so the counter cannot
        // stay raised.
        try {
            original.call(packet);
        } finally {
            state.permits--;
        }
    }

    @Inject(method = "teleport(DDDFFLjava/util/Set;)V", at = @At("HEAD"), cancellable = true)
    private void dataEnergistics$blockExternalTeleport(
            double x, double y, double z, float yaw, float pitch, Set<RelativeMovement> relatives, CallbackInfo ci
    ) {
        if (PlatformMotion.blocked(this.player)) {
            ci.cancel();
        }
    }
}
