/*
 * Cancels `setRemoved` with reason KILLED for a server player who still has health and is not
 * erasure-blocked. If a death was already rejected this tick, the removal is cancelled directly.
 * Otherwise `resistDeath` is consulted, and a resisted death is stamped for the tick and
 * cancelled.
 */
package com.cyledex.data_energistics.mixin.minecraft.entity;

import com.cyledex.data_energistics.common.combat.erasure.lifecycle.ErasureAttachments;
import com.cyledex.data_energistics.common.data.DEAttachments;
import com.cyledex.data_energistics.common.weapon.platform.shield.PlatformShield;
import com.cyledex.data_energistics.common.weapon.platform.shield.ShieldHealthWrites;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The final check before a living player is removed as killed: the removal is cancelled, not reversed. */
@Mixin(Entity.class)
@SuppressWarnings("unused")
abstract class PlatformShieldRemovalMixin {
    @Inject(method = "setRemoved", at = @At("HEAD"), cancellable = true)
    private void dataEnergistics$forcedRemoval(Entity.RemovalReason reason, CallbackInfo callback) {
        // Other removal reasons, non-players, players at zero health and erasure-blocked players
        // fall through to vanilla.
        if (reason != Entity.RemovalReason.KILLED || !((Object) this instanceof ServerPlayer player) || player.getHealth() <= 0.0F || ErasureAttachments.blocksRecovery(player)) {
            return;
        }
        ShieldHealthWrites writes = player.getData(DEAttachments.SHIELD_HEALTH_WRITES);
        // Shares the `rejectedDeathAt` stamp with the die and health hooks, so one rejection per
        // tick covers both death and removal.
        if (writes.rejectedDeathAt == player.level().getGameTime()) {
            callback.cancel();
        } else if (PlatformShield.resistDeath(player)) {
            writes.rejectedDeathAt = player.level().getGameTime();
            callback.cancel();
        }
    }
}
