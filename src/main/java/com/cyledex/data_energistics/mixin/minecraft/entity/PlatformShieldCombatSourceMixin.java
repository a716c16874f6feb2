/*
 * Records, for server players, the damage source vanilla's combat tracker is about to log, and
 * stamps it with the current game time. `PlatformShieldHealthMixin` reads that pair and uses the
 * source only when the stamp matches the tick of the health write. The stamp keeps a source from
 * an earlier tick from being attached to an unrelated health loss.
 */
package com.cyledex.data_energistics.mixin.minecraft.entity;

import com.cyledex.data_energistics.common.data.DEAttachments;
import com.cyledex.data_energistics.common.weapon.platform.shield.ShieldHealthWrites;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.CombatTracker;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Captures the {@link DamageSource} vanilla records, together with the game time it was recorded at. */
@Mixin(CombatTracker.class)
@SuppressWarnings("unused")
abstract class PlatformShieldCombatSourceMixin {
    @Shadow
    @Final
    private LivingEntity mob;

    /**
     * Injected at the head, so the source is stored before the tracker records the damage.
     */
    @Inject(method = "recordDamage", at = @At("HEAD"))
    private void dataEnergistics$captureSource(DamageSource source, float health, CallbackInfo callback) {
        // Only server players carry shield health writes.
        if (mob instanceof ServerPlayer player) {
            ShieldHealthWrites writes = player.getData(DEAttachments.SHIELD_HEALTH_WRITES);
            writes.source = source;
            // Overwritten on each recorded hit, so within one tick only the latest source is kept.
            writes.sourceAt = player.level().getGameTime();
        }
    }
}
