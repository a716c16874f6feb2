/*
 * Decides at the head of server-player `die` whether vanilla death proceeds. Erasure-blocked
 * players and deaths inside a settled write always proceed. A death already rejected this tick is
 * cancelled again, as long as the player still has health. Otherwise `PlatformShield.resistDeath`
 * is asked. If it resists, the tick is stamped, health is raised to 1 if needed, and death is
 * cancelled.
 */
package com.cyledex.data_energistics.mixin.minecraft.entity;

import com.cyledex.data_energistics.common.combat.erasure.lifecycle.ErasureAttachments;
import com.cyledex.data_energistics.common.data.DEAttachments;
import com.cyledex.data_energistics.common.weapon.platform.shield.PlatformShield;
import com.cyledex.data_energistics.common.weapon.platform.shield.ShieldHealthWrites;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels vanilla's death action at its start when the shield resists death, instead of
 * compensating after the death has been processed.
 */
@Mixin(ServerPlayer.class)
@SuppressWarnings("unused")
abstract class PlatformShieldDeathMixin {
    @Inject(method = "die", at = @At("HEAD"), cancellable = true)
    private void dataEnergistics$directDeath(DamageSource source, CallbackInfo callback) {
        ServerPlayer player = (ServerPlayer) (Object) this;
        // Erasure overrides the shield entirely; death runs as vanilla intends.
        if (ErasureAttachments.blocksRecovery(player)) {
            return;
        }
        ShieldHealthWrites writes = player.getData(DEAttachments.SHIELD_HEALTH_WRITES);
        // A nonzero counter means the death arises from a health write that is marked as settled,
        // so the shield does not intervene.
        if (writes.settled != 0) {
            return;
        }
        // The same-tick stamp, set here or by the health or removal hooks, avoids asking
        // `resistDeath` twice in one tick; the health check keeps a player at zero health from
        // being held alive by the stamp alone.
        if (writes.rejectedDeathAt == player.level().getGameTime() && player.getHealth() > 0.0F) {
            callback.cancel();
        } else if (PlatformShield.resistDeath(player)) {
            writes.rejectedDeathAt = player.level().getGameTime();
            if (player.getHealth() <= 0.0F) {
                // Guarantees a living player after cancelling; health above zero is left
                // unchanged.
                player.setHealth(1.0F);
            }
            callback.cancel();
        }
    }
}
