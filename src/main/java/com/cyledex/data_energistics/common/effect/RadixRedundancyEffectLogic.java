/*
 * Stores radix redundancy layers as a mob effect's amplifier. Each cannon hit raises that
 * amplifier and immediately deals a second hit that grows with the number of layers held.
 */
package com.cyledex.data_energistics.common.effect;

import com.cyledex.data_energistics.common.data.DEMobEffects;
import com.cyledex.data_energistics.common.entity.projectile.cannon.WeaponDamage;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.jspecify.annotations.Nullable;

/** Radix redundancy layers: the effect's amplifier plus one, 0 to 32. */
public final class RadixRedundancyEffectLogic {
    public static final int MAXIMUM_LAYERS = 32;

    private RadixRedundancyEffectLogic() {
    }

    public static int layers(LivingEntity entity) {
        MobEffectInstance effect = entity.getEffect(DEMobEffects.RADIX_REDUNDANCY);
        // A missing effect counts as 0 layers. The cap keeps an amplifier above 31 from another
        // source from counting past 32.
        return effect == null ? 0 : Math.min(MAXIMUM_LAYERS, effect.getAmplifier() + 1);
    }

    /**
     * A data-flow hit adds one layer (two when amplified) for {@code duration} ticks, then takes
     * the hit's damage again scaled by the charge and the share of the 32 layers the target holds.
     */
    public static void applyCannonHit(LivingEntity target, int duration, @Nullable Entity owner, float damage,
                                      boolean amplified, float charge) {
        // Example: a target holding 31 layers that takes an amplified hit gets min(32, 33) = 32
        // layers.
        int layers = Math.min(MAXIMUM_LAYERS, layers(target) + (amplified ? 2 : 1));
        // The stored amplifier is layers − 1, so one layer is amplifier 0. The new instance
        // carries the given duration.
        target.addEffect(new MobEffectInstance(DEMobEffects.RADIX_REDUNDANCY, duration, layers - 1, false, true, true));
        // Worked example: damage 10, charge 0.5 and 16 layers give 10 × 0.5 × 16 / 32 = 2.5. At 32
        // layers the extra hit equals damage × charge.
        double loss = damage * charge * layers / (double) MAXIMUM_LAYERS;
        // A zero charge or damage gives no extra hit, and a target that is no longer alive is
        // skipped.
        if (loss > 0.0D && target.isAlive()) {
            WeaponDamage.hurt(target, WeaponDamage.source(target, owner), loss);
        }
    }
}
