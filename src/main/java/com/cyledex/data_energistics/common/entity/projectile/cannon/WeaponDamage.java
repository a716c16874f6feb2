/*
 * Applies cannon damage straight to an entity's health instead of the normal hurt path, and builds
 * the damage sources used for it. hurt passes a fixed series of gates in order: argument check,
 * server thread, player protection, operator immunity, stasis deferral and shield absorption. It
 * then either hands a lethal hit to erasure settlement or writes the reduced health and hurt
 * feedback itself. Its return value tells callers whether damage landed, which decides follow-up
 * effects.
 */
package com.cyledex.data_energistics.common.entity.projectile.cannon;

import com.cyledex.data_energistics.common.combat.damage.AttributedPlayerDamageSource;
import com.cyledex.data_energistics.common.combat.erasure.EntityErasure;
import com.cyledex.data_energistics.common.combat.erasure.strike.ErasureOutcome;
import com.cyledex.data_energistics.common.combat.erasure.strike.ErasureStrike;
import com.cyledex.data_energistics.common.data.DEAttachments;
import com.cyledex.data_energistics.common.effect.reboot.RadixReboot;
import com.cyledex.data_energistics.common.weapon.platform.domain.DeferredImpact;
import com.cyledex.data_energistics.common.weapon.platform.domain.DeferredSource;
import com.cyledex.data_energistics.common.weapon.platform.domain.DomainStasis;
import com.cyledex.data_energistics.common.weapon.platform.shield.PlatformShield;

import it.unimi.dsi.fastutil.objects.ObjectSets;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.entity.PartEntity;

import org.jspecify.annotations.Nullable;

public final class WeaponDamage {
    private WeaponDamage() {
    }

    /**
     * Players give a player-attack source, other living owners a mob-attack source, and anything
     * else, including null, a magic source.
     */
    public static DamageSource source(LivingEntity target, @Nullable Entity owner) {
        return owner instanceof Player player
                ? target.damageSources().playerAttack(player)
                : owner instanceof LivingEntity living
                ? target.damageSources().mobAttack(living)
                : target.damageSources().magic();
    }

    /**
     * Climbs part-entity parents so that a hit on one piece of a multipart body counts against the
     * whole entity; returns null when that entity is not living.
     */
    public static @Nullable LivingEntity target(Entity hit) {
        while (hit instanceof PartEntity<?> part) {
            hit = part.getParent();
        }
        return hit instanceof LivingEntity living ? living : null;
    }

    public static boolean hurt(LivingEntity target, DamageSource source, double amount) {
        // NaN, infinite and negative amounts throw; zero is allowed and returns false without
        // effect.
        if (!Double.isFinite(amount) || amount < 0.0D) {
            throw new IllegalArgumentException("Invalid cannon health damage: " + amount);
        }
        if (amount == 0.0D || !target.isAlive() || !(target.level() instanceof ServerLevel level)) {
            return false;
        }
        // Health is written directly below, so calls from any other thread throw.
        if (!level.getServer().isSameThread()) {
            throw new IllegalStateException("Cannon damage must execute on the target's server thread");
        }
        var owner = source.getEntity();
        // Creative and spectator players are never hurt. A player shot by a player is spared when
        // PvP is off or the shooter may not harm them.
        if (target instanceof Player player
                && (player.isCreative() || player.isSpectator() || owner instanceof Player shooter
                && (!level.getServer().isPvpAllowed() || !shooter.canHarmPlayer(player)))) {
            return false;
        }
        if (target instanceof ServerPlayer serverPlayer && serverPlayer.hasPermissions(2)) {
            return false;
        }
        // A deferred impact is captured for later, and nothing lands now.
        if (DomainStasis.defer(
                target,
                new DeferredImpact.Damage(DeferredSource.capture(source), amount, true)
        )) {
            return false;
        }
        // The shield may lower the amount; full absorption counts as no hit.
        amount = PlatformShield.absorb(target, amount, source);
        if (amount == 0.0D) {
            return false;
        }

        var previousHealth = target.getHealth();
        // Example: 20 health minus 7.5 leaves 12.5; a result at or below zero takes the lethal
        // path.
        var remainingHealth = (float) (previousHealth - amount);
        if (remainingHealth <= 0.0F) {
            if (RadixReboot.tryPreventDeath(target)) {
                return false;
            }
            // An attributed player source's owner id wins over the causing entity's UUID; with
            // neither, the initiator is null.
            var initiator = source instanceof AttributedPlayerDamageSource playerSource
                    ? playerSource.ownerId()
                    : owner == null ? null : owner.getUUID();
            var outcome = EntityErasure.settleLethal(
                    target,
                    new ErasureStrike(UUID.randomUUID(), initiator, ObjectSets.emptySet())
            );
            // Only these four outcomes count as landed; any other settlement outcome returns
            // false.
            return outcome == ErasureOutcome.ENTITY_REMOVED
                    || outcome == ErasureOutcome.LIVING_DEATH_COMPLETED
                    || outcome == ErasureOutcome.PLAYER_DEATH_COMPLETED
                    || outcome == ErasureOutcome.GUARDIAN_ENCOUNTER_COMPLETED;
        }

        target.invulnerableTime = 0;
        target.lastHurt = 0;
        if (owner instanceof Player ownerPlayer) {
            target.setLastHurtByPlayer(ownerPlayer);
        }
        if (owner instanceof LivingEntity livingOwner) {
            target.setLastHurtByMob(livingOwner);
        }
        if (target instanceof ServerPlayer serverTarget) {
            // The counter is raised only for the duration of the health write and lowered in
            // finally, so it stays balanced even if the write throws.
            var writes = serverTarget.getData(DEAttachments.SHIELD_HEALTH_WRITES);
            writes.settled++;
            try {
                target.getEntityData().set(LivingEntity.DATA_HEALTH_ID, remainingHealth);
            } finally {
                writes.settled--;
            }
        } else {
            target.getEntityData().set(LivingEntity.DATA_HEALTH_ID, remainingHealth);
        }
        // Records the actual drop after float rounding, not the requested amount.
        target.getCombatTracker().recordDamage(source, previousHealth - remainingHealth);
        target.hurtDuration = 10;
        target.hurtTime = target.hurtDuration;
        level.broadcastEntityEvent(target, (byte) 2);
        // False when the float cast left health unchanged, such as a tiny amount against a large
        // health value.
        return remainingHealth < previousHealth;
    }
}
