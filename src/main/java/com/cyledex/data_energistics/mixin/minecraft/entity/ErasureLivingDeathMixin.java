/*
 * Takes over LivingEntity death, health and drops whenever an ErasureContext exists for the entity
 * and damage source. For non-player entities, die is replaced by a version that reports each phase
 * to ErasureState and guards against re-entry. setHealth and heal are blocked while
 * ErasureAttachments reports that recovery is blocked, but health can still fall to zero.
 * dropAllDeathLoot records player inventories for retention and rebuilds the drop sequence for
 * erasure deaths of players and Draconic guardians.
 */
package com.cyledex.data_energistics.mixin.minecraft.entity;

import com.cyledex.data_energistics.common.combat.erasure.lifecycle.ErasureAttachments;
import com.cyledex.data_energistics.common.combat.erasure.lifecycle.ErasureContext;
import com.cyledex.data_energistics.common.combat.erasure.lifecycle.ErasureState;
import com.cyledex.data_energistics.common.weapon.platform.retention.PlatformInventoryRetention;
import com.cyledex.data_energistics.integration.MOD;
import com.cyledex.data_energistics.integration.technology.draconicevolution.orbital.DraconicGuardianErasureAdapter;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Collection;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.neoforged.neoforge.common.CommonHooks;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(LivingEntity.class)
public abstract class ErasureLivingDeathMixin extends Entity {
    /**
     * The health data key is used to write health directly when setHealth's normal path is
     * blocked.
     */
    @Shadow @Final private static EntityDataAccessor<Float> DATA_HEALTH_ID;
    /**
     * A positive value means a player hit the entity recently, which becomes the recentlyHit flag
     * for loot.
     */
    @Shadow protected int lastHurtByPlayerTime;
    @Shadow protected boolean dead;
    @Shadow protected int deathScore;

    /**
     * This constructor only exists because the mixin extends Entity.
     */
    protected ErasureLivingDeathMixin(EntityType<?> entityType, Level level) {
        super(entityType, level);
    }

    @Shadow public abstract float getMaxHealth();

    @Shadow protected abstract boolean shouldDropLoot();

    @Shadow protected abstract void dropFromLootTable(DamageSource source, boolean recentlyHit);

    @Shadow protected abstract void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit);

    @Shadow protected abstract void dropEquipment();

    @Shadow protected abstract void dropExperience(@Nullable Entity killer);

    @Shadow protected abstract void dropAllDeathLoot(ServerLevel level, DamageSource source);

    @Shadow protected abstract void createWitherRose(@Nullable LivingEntity attacker);

    @WrapMethod(method = "die")
    private void dataEnergistics$settleLivingDeath(DamageSource source, Operation<Void> original) {
        LivingEntity entity = (LivingEntity) (Object) this;
        ErasureContext context = ErasureContext.current(entity, source);
        // Server players are left to their own ServerPlayer die wrapper, and entities with no
        // erasure context get vanilla death.
        if (context == null || entity instanceof ServerPlayer) {
            original.call(source);
            return;
        }

        ErasureState state = context.state();
        // When ErasureState refuses entry, nothing happens, not even vanilla death.
        if (!state.enterDeathCall()) {
            return;
        }
        try {
            state.beginDeathSideEffects();
            // The NeoForge hook's result is ignored, so the death goes on even if a listener
            // cancels it. The state calls on either side bracket the hook.
            net.neoforged.neoforge.common.CommonHooks.onLivingDeath(entity, source);
            state.deathHookReturned();
            state.enterDeathBody();
            LivingEntity killer = entity.getKillCredit();
            // A negative deathScore awards no kill score.
            if (deathScore >= 0 && killer != null) {
                killer.awardKillScore(entity, deathScore, source);
            }
            if (entity.isSleeping()) {
                entity.stopSleeping();
            }

            dead = true;
            // The erasure damage is recorded against the health the entity had when the erasure
            // began, not its current value.
            entity.getCombatTracker().recordDamage(source, context.initialHealth());
            entity.getCombatTracker().recheckStatus();
            ServerLevel level = (ServerLevel) level();
            Entity sourceEntity = source.getEntity();
            // If the source entity's killedEntity returns false, the die event, loot and wither
            // rose are skipped.
            if (sourceEntity == null || sourceEntity.killedEntity(level, entity)) {
                level.gameEvent(entity, GameEvent.ENTITY_DIE, position());
                dropAllDeathLoot(level, source);
                createWitherRose(killer);
            }
            level.broadcastEntityEvent(entity, (byte) 3);
            setPose(Pose.DYING);
            state.completeDeathBody();
        } finally {
            // The finally block runs exitDeathCall even if a step throws, so the state is not left
            // inside a death call.
            state.exitDeathCall();
        }
    }

    @WrapMethod(method = "setHealth")
    private void dataEnergistics$routeTerminalHealth(float health, Operation<Void> original) {
        // While recovery is blocked, only non-positive values are written, and they are clamped to
        // 0. For example, setHealth(-5) stores 0, while setHealth(10) is ignored.
        if (!ErasureAttachments.blocksRecovery(this)) {
            original.call(health);
        } else if (health <= 0.0F) {
            entityData.set(DATA_HEALTH_ID, Mth.clamp(health, 0.0F, getMaxHealth()));
        }
    }

    @WrapMethod(method = "heal")
    private void dataEnergistics$blockOldLifeHealing(float amount, Operation<Void> original) {
        // While recovery is blocked, healing is dropped entirely.
        if (!ErasureAttachments.blocksRecovery(this)) {
            original.call(amount);
        }
    }

    @WrapMethod(method = "dropAllDeathLoot")
    private void dataEnergistics$routeErasureDrops(
            ServerLevel level, DamageSource source, Operation<Void> original) {
        LivingEntity entity = (LivingEntity) (Object) this;
        if (entity instanceof ServerPlayer player) {
            // This runs for every server player, before the erasure check, so normal deaths are
            // recorded too.
            PlatformInventoryRetention.capture(player);
        }
        if (ErasureContext.current(entity, source) == null) {
            original.call(level, source);
            return;
        }
        boolean draconic = MOD.DRACONIC_EVOLUTION.isLoaded()
                && DraconicGuardianErasureAdapter.supports(entity);
        // Non-player, non-guardian entities keep vanilla drops even under erasure.
        if (!(entity instanceof ServerPlayer) && !draconic) {
            original.call(level, source);
            return;
        }
        // The NeoForge drop capture starts here with an empty list. captureDrops(null) below ends
        // the capture and returns the collected item entities.
        captureDrops(new ObjectArrayList<>());
        boolean recentlyHit = lastHurtByPlayerTime > 0;
        // Loot tables are only rolled when the entity may drop loot and the doMobLoot rule is on.
        // Equipment is dropped either way.
        if (shouldDropLoot() && level.getGameRules().getBoolean(GameRules.RULE_DOMOBLOOT)) {
            dropFromLootTable(source, recentlyHit);
            dropCustomDeathLoot(level, source, recentlyHit);
        }
        dropEquipment();
        // Guardians finish their encounter through the adapter instead of dropping experience.
        if (draconic) {
            DraconicGuardianErasureAdapter.completeEncounter(entity, source);
        } else {
            dropExperience(source.getEntity());
        }
        Collection<ItemEntity> drops = captureDrops(null);
        // If the NeoForge drops event is cancelled, the captured items are discarded instead of
        // spawned.
        if (!CommonHooks.onLivingDrops(entity, source, drops, recentlyHit)) {
            drops.forEach(level::addFreshEntity);
        }
    }
}
