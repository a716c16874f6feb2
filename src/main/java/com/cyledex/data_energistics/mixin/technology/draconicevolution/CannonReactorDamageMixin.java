/*
 * Defers the damage of a Draconic Evolution reactor explosion wave when its explosion is a cannon
 * reactor payload. While the wrapped execute runs, each Entity.hurt call on a living target is
 * recorded instead of applied: the largest amount per target and the last source are kept.
 * Afterwards each target is hurt once through WeaponDamage, using the source as adapted by the
 * explosion. The two unique fields hold state only during one wrapped execute call and are cleared
 * in finally.
 */
package com.cyledex.data_energistics.mixin.technology.draconicevolution;

import com.brandon3055.draconicevolution.blocks.reactor.ProcessExplosion;
import com.cyledex.data_energistics.common.entity.projectile.cannon.WeaponDamage;
import com.cyledex.data_energistics.integration.technology.draconicevolution.weapon.DraconicReactorPayload;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import it.unimi.dsi.fastutil.objects.Object2FloatMap;
import it.unimi.dsi.fastutil.objects.Object2FloatOpenHashMap;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "com.brandon3055.draconicevolution.blocks.reactor.ProcessExplosion$1", remap = false)
public abstract class CannonReactorDamageMixin {
    /**
     * Outer ProcessExplosion instance of the targeted anonymous class.
     */
    @Shadow
    @Final
    ProcessExplosion this$0;

    /**
     * Non-null only while a cannon wave's execute is running, and the signal collectCannonWave
     * checks.
     */
    @Unique
    private @Nullable Object2FloatMap<LivingEntity> dataEnergistics$cannonImpacts;
    /**
     * Last damage source seen during the current cannon wave; null means no living target was hit.
     */
    @Unique
    private @Nullable DamageSource dataEnergistics$cannonSource;

    @WrapMethod(method = "execute")
    private void dataEnergistics$settleCannonWave(final Object[] data, final Operation<Void> original) {
        // Other explosions run unchanged. The data array is wrapped so the varargs call passes it
        // as the single Object[] parameter instead of spreading it.
        if (!(this.this$0 instanceof DraconicReactorPayload.CannonReactorExplosion explosion)) {
            original.call(new Object[] { data });
            return;
        }
        var impacts = new Object2FloatOpenHashMap<LivingEntity>();
        this.dataEnergistics$cannonImpacts = impacts;
        try {
            original.call(new Object[] { data });
            // Damage is applied only if at least one hit was collected.
            var source = this.dataEnergistics$cannonSource;
            if (source != null) {
                source = explosion.source(source);
                for (var impact : impacts.object2FloatEntrySet()) {
                    WeaponDamage.hurt(impact.getKey(), source, impact.getFloatValue());
                }
            }
        } finally {
            // Cleared even if execute or a hurt call throws, so a later non-cannon run never sees
            // stale impacts.
            this.dataEnergistics$cannonImpacts = null;
            this.dataEnergistics$cannonSource = null;
        }
    }

    @WrapOperation(
        method = "execute",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;hurt(Lnet/minecraft/world/damagesource/DamageSource;F)Z"))
    private boolean dataEnergistics$collectCannonWave(final Entity target, final DamageSource source, final float amount,
                                                      final Operation<Boolean> original) {
        var impacts = this.dataEnergistics$cannonImpacts;
        var living = WeaponDamage.target(target);
        // With no cannon wave running, or a target WeaponDamage does not resolve to a living
        // entity, the hit is applied at once.
        if (impacts == null || living == null) {
            return original.call(target, source, amount);
        }
        // Every collected hit shares one source, the last one recorded.
        this.dataEnergistics$cannonSource = source;
        // getFloat gives 0 for an unseen key, so hits of 5 then 9 then 7 on one target leave 9.
        impacts.put(living, Math.max(amount, impacts.getFloat(living)));
        // Damage is deferred until the wave has finished; keep only the strongest hit per target.
        return true;
    }
}
