/*
 * Wraps the `setHealth` call inside player `actuallyHurt`. While that call runs, the server
 * player's `settled` counter is above zero. The health wrapper passes the value through unchanged
 * during that time, and the die hook returns early.
 */
package com.cyledex.data_energistics.mixin.minecraft.entity;

import com.cyledex.data_energistics.common.data.DEAttachments;
import com.cyledex.data_energistics.common.weapon.platform.shield.ShieldHealthWrites;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Distinguishes the settled health write inside an accepted damage tick from all external writes. */
@Mixin(Player.class)
@SuppressWarnings("unused")
abstract class PlatformShieldDamageMixin {
    @WrapOperation(method = "actuallyHurt", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/player/Player;setHealth(F)V"))
    private void dataEnergistics$settledHealth(Player player, float health, Operation<Void> write) {
        if (player instanceof ServerPlayer server) {
            ShieldHealthWrites writes = server.getData(DEAttachments.SHIELD_HEALTH_WRITES);
            // A counter rather than a flag, so nested settled writes still leave it above zero
            // until the outermost one ends; `finally` restores it if the write throws.
            writes.settled++;
            try {
                write.call(player, health);
            } finally {
                writes.settled--;
            }
        } else {
            // Client-side players have no shield bookkeeping, so the write passes straight
            // through.
            write.call(player, health);
        }
    }
}
