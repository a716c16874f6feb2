/*
 * Runs a grenade projectile that only the server simulates. Each tick it ray-traces its step,
 * bursts through explode on the first entity or block, and otherwise adds the platform gravity to
 * its velocity. Clients only advance it by its velocity. The countdown in remaining is saved, so a
 * reloaded grenade keeps its time left.
 */
package com.cyledex.data_energistics.common.entity.projectile.cannon;

import com.cyledex.data_energistics.common.data.DEEntities;
import com.cyledex.data_energistics.common.weapon.platform.combat.GrenadeTrajectory;
import com.cyledex.data_energistics.common.weapon.platform.combat.GunRayTrace;
import com.cyledex.data_energistics.common.weapon.platform.model.GunForm;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The crossbow's grenade (grenade mode). It flies the weapon platform's grenade arc and bursts on the first entity or
 * block it reaches, with the platform grenade's blast: 14 damage at the center, none at 3 blocks, no block broken.
 * It is marked as a cannon payload, so the blast is settled as cannon damage credited to the shooter.
 */
public final class ElementalGrenade extends Projectile {
    /** Launch speed: the platform grenade's greatest horizontal speed, in blocks per tick. */
    private static final float SPEED = 0.8F;
    /**
     * Blast radius in blocks. It is used both as the explosion radius and as the distance where
     * damage reaches zero.
     */
    private static final float RADIUS = 3.0F;
    /** Ticks left before it is dropped unexploded, as for the platform's shots. */
    private int remaining = 200;

    public ElementalGrenade(EntityType<? extends ElementalGrenade> type, Level level) {
        super(type, level);
        // Vanilla gravity is off because tick subtracts GrenadeTrajectory.GRAVITY itself after
        // each step.
        setNoGravity(true);
    }

    public ElementalGrenade(ServerLevel level, LivingEntity shooter) {
        this(DEEntities.ELEMENTAL_GRENADE.get(), level);
        setOwner(shooter);
        setPos(shooter.getEyePosition());
        // Zero inaccuracy, so it leaves along the shooter's view at SPEED.
        shootFromRotation(shooter, shooter.getXRot(), shooter.getYRot(), 0.0F, SPEED, 0.0F);
        // Must run at creation so the blast that explode causes is settled as cannon damage
        // credited to the shooter.
        CannonPayloadDamage.mark(this, shooter);
    }

    /** A cube of the given width centered on the point, e.g. a grenade's blast or a chain's search. */
    public static AABB area(Vec3 center, int width) {
        // Example: width 3 spans 1.5 blocks on each side of the center on every axis.
        return AABB.ofSize(center, width, width, width);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            setPos(position().add(getDeltaMovement()));
            return;
        }
        var level = (ServerLevel) level();
        // Pre-decrement: starting at 200, the grenade gets 199 moving ticks before it is discarded
        // unexploded.
        if (--remaining <= 0) {
            discard();
            return;
        }
        var from = position();
        // Cut short at the first block; a miss ends where the step would.
        var block = GunRayTrace.clip(level, this, from, from.add(getDeltaMovement()));
        var to = block.getLocation();
        var owner = getOwner();
        // Excludes the shooter, so the grenade cannot burst on leaving the eyes, and skips dead
        // entities.
        var hits = GunRayTrace.collect(level, this, from, to, 0.15, target -> target != owner && target.isAlive());
        if (!hits.isEmpty()) {
            // Moves to the first hit so the blast centers there, even when a block lies farther
            // along the step.
            setPos(hits.getFirst().position());
            explode(level);
            return;
        }
        setPos(to);
        // A block hit bursts at the clipped point.
        if (block.getType() != HitResult.Type.MISS) {
            explode(level);
            return;
        }
        // Gravity is applied after the move, so the first step is the straight launch velocity.
        setDeltaMovement(getDeltaMovement().add(0.0, -GrenadeTrajectory.GRAVITY, 0.0));
    }

    private void explode(ServerLevel level) {
        var center = position();
        // The source names the grenade as the direct cause and the owner as the attacker. The
        // calculator replaces only the per-entity damage.
        level.explode(this, damageSources().explosion(this, getOwner()), new ExplosionDamageCalculator() {
            @Override
            public float getEntityDamageAmount(Explosion explosion, Entity entity) {
                double distance = entity.getBoundingBox().getCenter().distanceTo(center);
                // Linear falloff from the entity's bounding-box center. Example: at 1.5 blocks the
                // factor is 1 − 1.5/3 = 0.5, so half the form's damage; at 3 blocks or more it is
                // 0.
                return (float) Math.max(0.0, GunForm.GRENADE.damage * (1.0 - distance / RADIUS));
            }
        }, getX(), getY(), getZ(), RADIUS, false, Level.ExplosionInteraction.NONE);
        discard();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Life", remaining);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing "Life" key reads as 0, so such a grenade is discarded on its next server tick.
        remaining = tag.getInt("Life");
    }
}
