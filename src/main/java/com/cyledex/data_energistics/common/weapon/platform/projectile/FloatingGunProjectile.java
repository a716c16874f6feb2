/*
 * A projectile that a floating gun fires at one living target, with behaviour chosen by a synced
 * form and ammunition. The full constructor sets the owner, target, lifetime and starting
 * velocity. On the server, tick checks the lifetime and the owner, ray-traces one step for block
 * and entity hits, then applies damage, healing or an explosion and moves on, anchors or is
 * removed. Clients only advance by the synced velocity. Form, ammunition, beam and owner id travel
 * through entity data, and the remaining server state is saved as a GunProjectileState under one
 * tag.
 */
package com.cyledex.data_energistics.common.weapon.platform.projectile;

import com.cyledex.data_energistics.common.data.DEEntities;
import com.cyledex.data_energistics.common.entity.projectile.cannon.WeaponDamage;
import com.cyledex.data_energistics.common.weapon.platform.combat.GrenadeTrajectory;
import com.cyledex.data_energistics.common.weapon.platform.combat.GunImpactEffects;
import com.cyledex.data_energistics.common.weapon.platform.combat.GunRayTrace;
import com.cyledex.data_energistics.common.weapon.platform.combat.GunTargeting;
import com.cyledex.data_energistics.common.weapon.platform.model.GunAmmunition;
import com.cyledex.data_energistics.common.weapon.platform.model.GunForm;
import com.mojang.serialization.Codec;

import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

public final class FloatingGunProjectile extends Projectile {
    /**
     * Form and ammunition are synced as enum ordinals and read back with values(), so reordering
     * either enum changes what stored and synced numbers mean.
     */
    private static final EntityDataAccessor<Integer> FORM = SynchedEntityData.defineId(FloatingGunProjectile.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> AMMUNITION = SynchedEntityData.defineId(FloatingGunProjectile.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Vector3f> BEAM = SynchedEntityData.defineId(FloatingGunProjectile.class, EntityDataSerializers.VECTOR3);
    private static final EntityDataAccessor<Optional<UUID>> OWNER = SynchedEntityData.defineId(FloatingGunProjectile.class, EntityDataSerializers.OPTIONAL_UUID);
    /**
     * Reads an optional Owner UUID from the root save tag; a missing field gives empty.
     */
    private static final Codec<Optional<UUID>> OWNER_CODEC = UUIDUtil.CODEC.optionalFieldOf("Owner").codec();
    /**
     * UUIDs of targets already hit, so binary ammunition passing through never hits the same
     * target twice, even across ticks.
     */
    private final ObjectOpenHashSet<UUID> pierced = new ObjectOpenHashSet<>();
    /**
     * Read only by the medical form, which looks the ally up again every tick.
     */
    private @Nullable UUID targetId;
    private boolean protectFriendlies;
    /**
     * Set when a plasma shot hits something; tick then stops after the lifetime and owner checks,
     * so the shot stays in place but still expires.
     */
    private boolean anchored;
    /**
     * Lifetime in ticks, counted down on the server only.
     */
    private int remaining = 200;

    public FloatingGunProjectile(EntityType<? extends FloatingGunProjectile> type, Level level) {
        super(type, level);
        // Gravity is turned off here; grenades get their own fall of 0.05 per tick in tick.
        setNoGravity(true);
    }

    public FloatingGunProjectile(ServerLevel level, GunTargeting targeting, Vec3 origin, LivingEntity target, GunForm form, GunAmmunition ammunition) {
        this(DEEntities.FLOATING_GUN_PROJECTILE.get(), level);
        setOwner(targeting.owner());
        setPos(origin);
        targetId = target.getUUID();
        protectFriendlies = targeting.protectFriendlies();
        entityData.set(FORM, form.ordinal());
        entityData.set(AMMUNITION, ammunition.ordinal());
        // Plasma lives 100 ticks, sniper 3 and every other form 200.
        remaining = form == GunForm.PLASMA ? 100 : form == GunForm.SNIPER ? 3 : 200;
        var delta = target.getBoundingBox().getCenter().subtract(origin);
        if (form == GunForm.GRENADE) {
            setDeltaMovement(GrenadeTrajectory.aimed(origin, target.getBoundingBox().getCenter()).velocity());
        } else {
            // Speed in blocks per tick after normalizing: medical 1.4, normal 3, any other form
            // 0.7.
            setDeltaMovement(delta.normalize().scale(form == GunForm.MEDICAL ? 1.4 : form == GunForm.NORMAL ? 3 : 0.7));
        }
    }

    public GunForm form() {
        // An ordinal outside the enum throws here.
        return GunForm.values()[entityData.get(FORM)];
    }

    public GunAmmunition ammunition() {
        return GunAmmunition.values()[entityData.get(AMMUNITION)];
    }

    public Vec3 beam() {
        return new Vec3(entityData.get(BEAM));
    }

    /**
     * Zeroes the velocity so the shot stays where the beam starts.
     */
    public void beam(Vec3 direction) {
        entityData.set(BEAM, direction.toVector3f());
        setDeltaMovement(Vec3.ZERO);
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // Stretches the culling box along the beam vector with a 0.2 margin, so the beam still
        // renders while the entity itself is off screen.
        return form() == GunForm.SNIPER
                ? getBoundingBox().expandTowards(beam()).inflate(0.2)
                : super.getBoundingBoxForCulling();
    }

    public boolean protectsFriendlies() {
        return protectFriendlies;
    }

    @Override
    public void setOwner(@Nullable Entity owner) {
        super.setOwner(owner);
        // A null owner leaves the synced id as it was instead of clearing it.
        if (owner != null) entityData.set(OWNER, Optional.of(owner.getUUID()));
    }

    public @Nullable UUID ownerId() {
        return entityData.get(OWNER).orElse(null);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Defaults for entities built from the type alone, until the full constructor, loading or
        // syncing replaces them.
        builder.define(FORM, GunForm.PLASMA.ordinal());
        builder.define(AMMUNITION, GunAmmunition.AE.ordinal());
        builder.define(BEAM, new Vector3f());
        builder.define(OWNER, Optional.empty());
    }

    @Override
    public void tick() {
        super.tick();
        if (form() == GunForm.SNIPER) {
            // Sniper shots do no ray tracing or damage in tick; the server only counts down the
            // three ticks and removes them.
            if (!level().isClientSide && --remaining <= 0) discard();
            return;
        }
        if (level().isClientSide) {
            // Clients predict motion from the synced velocity; the server moves the entity through
            // setPos further down.
            setPos(position().add(getDeltaMovement()));
            return;
        }
        var level = (ServerLevel) level();
        // Removed once the lifetime runs out, or when the owner is not an alive server player in
        // this same level.
        if (--remaining <= 0 || !(getOwner() instanceof ServerPlayer owner) || !owner.isAlive() || owner.level() != level) {
            discard();
            return;
        }
        var form = form();
        var targeting = new GunTargeting(owner, protectFriendlies);
        // Comes after the lifetime check, so an anchored plasma shot still expires.
        if (anchored) return;
        var from = position();
        Player support = null;
        if (form == GunForm.MEDICAL) {
            // The medical shot homes in. It aims at the ally's centre every tick at 1.4 and is
            // removed once that player is gone, dead or no longer allied.
            if (!(targetId != null && level.getEntity(targetId) instanceof Player player && player.isAlive() && targeting.allied(player))) {
                discard();
                return;
            }
            support = player;
            setDeltaMovement(player.getBoundingBox().getCenter().subtract(from).normalize().scale(1.4));
        }
        var to = from.add(getDeltaMovement());
        var block = GunRayTrace.clip(level, this, from, to);
        // Shortens the step to the first block hit, so entities behind a wall are not collected.
        if (block.getType() != HitResult.Type.MISS) to = block.getLocation();
        if (support != null) {
            var bounds = support.getBoundingBox().inflate(0.15);
            // Heals when the step starts inside the ally's box inflated by 0.15, or when the
            // segment crosses that box.
            if (bounds.contains(from) || bounds.clip(from, to).isPresent()) {
                GunImpactEffects.heal(targeting, support);
                discard();
                return;
            }
        } else for (var hit : GunRayTrace.collect(level, this, from, to, 0.15, target ->
                !pierced.contains(target.getUUID()) && targeting.canAttack(target))) {
            // Entities are collected along the shortened segment with a 0.15 margin, skipping
            // pierced ones and any that targeting may not attack.
            setPos(hit.position());
            // A grenade explodes at the first entity hit instead of dealing direct damage.
            if (form == GunForm.GRENADE) {
                explode(level, targeting);
                return;
            }
            pierced.add(hit.target().getUUID());
            GunImpactEffects.hit(targeting, hit.target(), form, ammunition(), form.damage);
            // Without binary ammunition the shot stops at the first hit: plasma anchors there and
            // every other form is removed. Binary continues through all collected hits.
            if (ammunition() != GunAmmunition.BINARY) {
                if (form == GunForm.PLASMA) {
                    anchored = true;
                    setDeltaMovement(Vec3.ZERO);
                } else discard();
                return;
            }
        }
        // Moves to the block hit, or to the full step end when nothing blocked it.
        setPos(to);
        if (block.getType() != HitResult.Type.MISS) {
            if (form == GunForm.GRENADE) {
                explode(level, targeting);
                return;
            }
            if (form == GunForm.PLASMA) {
                anchored = true;
                setDeltaMovement(Vec3.ZERO);
            } else discard();
        } else if (form == GunForm.GRENADE) setDeltaMovement(getDeltaMovement().add(0, -0.05, 0));
        // One particle per moving tick at the new position, green for medical and sparks
        // otherwise; anchored shots emit none.
        level.sendParticles(form == GunForm.MEDICAL ? ParticleTypes.HAPPY_VILLAGER : ParticleTypes.ELECTRIC_SPARK,
                getX(), getY(), getZ(), 1, 0, 0, 0, 0);
    }

    /**
     * Explosion of radius 3 that creates no fire and does not touch blocks. The custom calculator
     * deals its own damage and returns false, so the explosion's own damage never reaches
     * entities.
     */
    private void explode(ServerLevel level, GunTargeting targeting) {
        var center = position();
        level.explode(this, damageSources().explosion(this, targeting.owner()), new ExplosionDamageCalculator() {
            private final ObjectOpenHashSet<UUID> affected = new ObjectOpenHashSet<>();

            @Override
            public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
                var target = WeaponDamage.target(entity);
                // The affected set lets each attackable target take damage only once per
                // explosion, even if several entities map to it.
                if (target != null && targeting.canAttack(target) && affected.add(target.getUUID())) {
                    var distance = target.getBoundingBox().getCenter().distanceTo(center);
                    if (distance < 3 && Explosion.getSeenPercent(center, target) > 0) {
                        // Damage falls off linearly. At distance 1.5 it is 14 × (1 − 0.5) = 7, and
                        // it needs some line of sight from the centre.
                        GunImpactEffects.hit(targeting, target, GunForm.GRENADE, ammunition(), (float) (14 * (1 - distance / 3)));
                    }
                }
                return false;
            }

            @Override
            public float getKnockbackMultiplier(Entity entity) {
                var target = WeaponDamage.target(entity);
                // Full knockback only for attackable targets whose position is within 3 blocks
                // (squared distance under 9), and none for anything else.
                return target != null && targeting.canAttack(target) && target.distanceToSqr(center) < 9 ? 1 : 0;
            }
        }, getX(), getY(), getZ(), 3, false, Level.ExplosionInteraction.NONE);
        discard();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // All server state goes under Payload; a value outside the codec's ranges makes getOrThrow
        // throw and the save fail.
        tag.put("Payload", GunProjectileState.CODEC.encodeStart(NbtOps.INSTANCE, new GunProjectileState(
                form().ordinal(), ammunition().ordinal(), protectFriendlies, anchored, remaining,
                Optional.ofNullable(targetId), pierced, beam())).getOrThrow());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Restores the synced owner id from the saved tag, so ownerId works before the owner
        // entity is found.
        entityData.set(OWNER, OWNER_CODEC.parse(NbtOps.INSTANCE, tag).getOrThrow());
        var state = GunProjectileState.CODEC.parse(NbtOps.INSTANCE, tag.get("Payload")).getOrThrow();
        remaining = state.remaining();
        entityData.set(FORM, state.form());
        entityData.set(AMMUNITION, state.ammunition());
        protectFriendlies = state.protect();
        anchored = state.anchored();
        targetId = state.target().orElse(null);
        // Cleared first so that loading replaces the pierced set instead of merging into it.
        pierced.clear();
        pierced.addAll(state.pierced());
        entityData.set(BEAM, state.beam().toVector3f());
    }
}
