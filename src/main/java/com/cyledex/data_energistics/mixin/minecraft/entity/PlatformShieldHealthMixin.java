/*
 * Intercepts every `setHealth` on a server player that erasure does not block. A drop in health
 * outside a settled write is passed to `PlatformShield.absorb` with the same-tick damage source,
 * or with null if there is none. Health is then committed as the current value minus what `absorb`
 * returns. If the requested value was lethal but the committed one is not, the tick is stamped as
 * a rejected death, so the die and removal hooks cancel. Increases, settled writes and writes at
 * zero health pass through.
 */
package com.cyledex.data_energistics.mixin.minecraft.entity;

import com.cyledex.data_energistics.common.combat.erasure.lifecycle.ErasureAttachments;
import com.cyledex.data_energistics.common.data.DEAttachments;
import com.cyledex.data_energistics.common.weapon.platform.shield.PlatformShield;
import com.cyledex.data_energistics.common.weapon.platform.shield.ShieldHealthWrites;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;

/**
 * The player health primitive used by vanilla. Reduction is measured and absorbed before the
 * value is committed; recovery passes through unchanged.
 */
@Mixin(LivingEntity.class)
@SuppressWarnings("unused")
abstract class PlatformShieldHealthMixin {
    @WrapMethod(method = "setHealth")
    private void dataEnergistics$directHealth(float health, Operation<Void> original) {
        if ((Object) this instanceof ServerPlayer player && !ErasureAttachments.blocksRecovery(player)) {
            ShieldHealthWrites writes = player.getData(DEAttachments.SHIELD_HEALTH_WRITES);
            float current = player.getHealth();
            // The negated comparisons also route NaN inputs into the shield path, since `!(NaN >=
            // x)` and `!(NaN <= 0)` are both true.
            if (writes.settled == 0 && !(health >= current) && !(current <= 0.0F)) {
                double damage = (double) current - health;
                DamageSource source = writes.sourceAt == player.level().getGameTime() ? writes.source : null;
                // Example: current 20, requested 14 gives damage 6; if `absorb` returns 2.0, the
                // committed health is 20 − 2 = 18.
                double carried = PlatformShield.absorb(player, damage, source);
                float committed = (float) (current - carried);
                if (health <= 0.0F && committed > 0.0F) {
                    writes.rejectedDeathAt = player.level().getGameTime();
                }
                // Marks the commit as settled, so any `setHealth` reached during it passes through
                // without being absorbed again.
                writes.settled++;
                try {
                    original.call(committed);
                } finally {
                    writes.settled--;
                }
            } else {
                original.call(health);
            }
        } else {
            original.call(health);
        }
    }
}
