/*
 * Runs explosions whose direct source entity CannonPayloadDamage marks in a cannon mode, and
 * leaves all other explosions unchanged. During the wrapped explode, any entity that
 * WeaponDamage.target resolves to a living target cannot ignore the blast and always passes the
 * damage check. Its vanilla hurt call is withheld and recorded as the largest amount for that
 * target. After vanilla finishes, each recorded target is hurt exactly once through
 * WeaponDamage.hurt. The two unique fields are the state shared by these hooks, and both are
 * non-null only inside a marked explode.
 */
package com.cyledex.data_energistics.mixin.minecraft.world;

import com.cyledex.data_energistics.common.entity.projectile.cannon.CannonPayloadDamage;
import com.cyledex.data_energistics.common.entity.projectile.cannon.WeaponDamage;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import it.unimi.dsi.fastutil.objects.Object2FloatMap;
import it.unimi.dsi.fastutil.objects.Object2FloatOpenHashMap;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * 炮弹作为爆炸直接来源时，有效武器目标不会忽略爆炸且总会被判定受伤；
 * 它们的原版扣血被拦截并按最大值收集，爆炸结束后统一换成加农炮伤害结算。
 * 本体/无关生物的原版爆炸伤害原样保留。
 */
@Mixin(Explosion.class)
public abstract class CannonExplosionDamageMixin {
    /**
     * The three operation wrappers switch to cannon mode only while this map is non-null. Its keys
     * are resolved targets, so two entities that resolve to the same target share one entry.
     */
    @Unique
    private @Nullable Object2FloatMap<LivingEntity> dataEnergistics$cannonImpacts;
    /**
     * The last vanilla source that the hurt wrapper withheld. It stays null when no target was
     * hit, and then nothing is settled.
     */
    @Unique
    private @Nullable DamageSource dataEnergistics$cannonSource;

    @Shadow public abstract @Nullable Entity getDirectSourceEntity();

    /**
     * The map is installed before vanilla runs, so the wrappers below see it during the same call.
     * Settlement waits until every hurt has been collected.
     */
    @WrapMethod(method = "explode")
    private void dataEnergistics$settleCannonExplosion(Operation<Void> original) {
        Entity source = getDirectSourceEntity();
        if (!CannonPayloadDamage.isMarked(source)) {
            original.call();
            return;
        }
        Object2FloatMap<LivingEntity> impacts = new Object2FloatOpenHashMap<>();
        dataEnergistics$cannonImpacts = impacts;
        try {
            original.call();
            // If original.call throws, this settlement is skipped and only the finally block runs.
            DamageSource damageSource = dataEnergistics$cannonSource;
            if (damageSource != null) {
                damageSource = CannonPayloadDamage.source(source, damageSource);
                for (Object2FloatMap.Entry<LivingEntity> entry : impacts.object2FloatEntrySet()) {
                    WeaponDamage.hurt(entry.getKey(), damageSource, entry.getFloatValue());
                }
            }
        } finally {
            // Clearing both fields, even after an exception, makes later explode calls on this
            // object fall back to vanilla behaviour.
            dataEnergistics$cannonImpacts = null;
            dataEnergistics$cannonSource = null;
        }
    }

    /**
     * For a cannon target in cannon mode this returns false without asking vanilla, so the target
     * is never skipped.
     */
    @WrapOperation(method = "explode", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;ignoreExplosion(Lnet/minecraft/world/level/Explosion;)Z"))
    private boolean dataEnergistics$includeCannonTarget(Entity entity, Explosion explosion, Operation<Boolean> original) {
        return (dataEnergistics$cannonImpacts == null || WeaponDamage.target(entity) == null)
                && original.call(entity, explosion);
    }

    /**
     * Forces true for cannon targets in cannon mode. In every other case vanilla's calculator
     * decides.
     */
    @WrapOperation(method = "explode", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/ExplosionDamageCalculator;shouldDamageEntity(Lnet/minecraft/world/level/Explosion;Lnet/minecraft/world/entity/Entity;)Z"))
    private boolean dataEnergistics$allowCannonDamage(ExplosionDamageCalculator calculator, Explosion explosion, Entity entity, Operation<Boolean> original) {
        return dataEnergistics$cannonImpacts != null && WeaponDamage.target(entity) != null
                || original.call(calculator, explosion, entity);
    }

    @WrapOperation(method = "explode", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;hurt(Lnet/minecraft/world/damagesource/DamageSource;F)Z"))
    private boolean dataEnergistics$collectCannonDamage(Entity entity, DamageSource source, float amount, Operation<Boolean> original) {
        Object2FloatMap<LivingEntity> impacts = dataEnergistics$cannonImpacts;
        LivingEntity target = WeaponDamage.target(entity);
        if (impacts == null || target == null) {
            return original.call(entity, source, amount);
        }
        dataEnergistics$cannonSource = source;
        // getFloat yields the map's default of 0 for a new target. For example, hits of 6 and then
        // 4 on one target give max(6,0)=6 and then max(4,6)=6, so one settlement of 6 follows.
        // Returning true reports the hit to vanilla even though no damage has been applied yet.
        impacts.put(target, Math.max(amount, impacts.getFloat(target)));
        return true;
    }
}
