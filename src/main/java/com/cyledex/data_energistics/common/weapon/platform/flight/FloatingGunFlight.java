/*
 * Entity for one floating gun that follows its owner in formation, flies to a rally point, or
 * holds a standoff from a target, steering itself with damped motion. On the server, command picks
 * destination and facing from owner, target and rally state, and tick re-issues it when no command
 * came for over 10 ticks, then flies straight when clear says the box can sweep to the
 * destination, else follows waypoints from a FlightPathSearch queued on FlightPathScheduler. Form
 * and owner id are synced to clients, which only interpolate server updates. A gun whose owner is
 * gone or whose equipped platform is no longer the same stack is discarded, and saved guns discard
 * themselves on load.
 */
package com.cyledex.data_energistics.common.weapon.platform.flight;

import com.cyledex.data_energistics.common.data.DEEntities;
import com.cyledex.data_energistics.common.weapon.platform.combat.GunFormation;
import com.cyledex.data_energistics.common.weapon.platform.equipment.EquippedWeaponPlatform;
import com.cyledex.data_energistics.common.weapon.platform.model.GunForm;

import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class FloatingGunFlight extends Entity {
    /**
     * Form is synced as its enum ordinal, read back by form().
     */
    private static final EntityDataAccessor<Integer> FORM =
        SynchedEntityData.defineId(FloatingGunFlight.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Optional<UUID>> OWNER =
        SynchedEntityData.defineId(FloatingGunFlight.class, EntityDataSerializers.OPTIONAL_UUID);

    /**
     * Set only by the server constructor, so guns built any other way have no owner and are
     * discarded on their first server tick.
     */
    private @Nullable ServerPlayer owner;
    private ItemStack platform = ItemStack.EMPTY;
    /**
     * Position in the formation, used for the owner offset, the rally ring and the fan around a
     * target.
     */
    private int slot;
    private Vec3 destination = Vec3.ZERO;
    private Vec3 facing = Vec3.ZERO;
    /**
     * Owner position at the last command, used to spot owner jumps of more than 96 blocks between
     * commands.
     */
    private Vec3 previousOwnerPosition = Vec3.ZERO;
    private @Nullable FlightPathSearch search;
    private ObjectList<Vec3> path = ObjectList.of();
    private int waypoint;
    /**
     * Game time before which no new path search may start.
     */
    private long retryAt;
    /**
     * Goal of the search that produced the current path, used to drop the path once the
     * destination drifts.
     */
    private Vec3 pathGoal = Vec3.ZERO;
    /**
     * Set when a search finds no route; the gun then heads back to its owner and ignores rally and
     * targets until within 2 blocks.
     */
    private boolean returning;
    private @Nullable GunRallyPoint rallyCommand;
    private boolean rallyComplete;
    /**
     * Game time of the last command, which tick checks to re-command itself.
     */
    private long commandedAt;

    /**
     * Client-only smoothing state filled by lerpTo and consumed in tick.
     */
    private int interpolationTicks;
    private Vec3 interpolationTarget = Vec3.ZERO;
    private float interpolationYaw;

    public FloatingGunFlight(EntityType<? extends FloatingGunFlight> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    /**
     * Spawns at the owner's formation spot, lowered by half the box height so the box centre sits
     * on the destination; owner must be set before command, which throws without it.
     */
    public FloatingGunFlight(ServerPlayer owner, ItemStack platform, int slot, GunForm form) {
        this(DEEntities.FLOATING_GUN_FLIGHT.get(), owner.level());
        this.owner = owner;
        this.entityData.set(OWNER, Optional.of(owner.getUUID()));
        this.platform = platform;
        this.slot = slot;
        this.previousOwnerPosition = owner.position();
        this.entityData.set(FORM, form.ordinal());
        destination = owner.position().add(GunFormation.offset(owner, slot));
        setPos(destination.subtract(0, getBbHeight() / 2, 0));
        command(form, null, null);
    }

    public GunForm form() {
        return GunForm.values()[entityData.get(FORM)];
    }

    public @Nullable UUID ownerId() {
        return entityData.get(OWNER).orElse(null);
    }

    public boolean rallying() {
        return rallyCommand != null && !rallyComplete;
    }

    /**
     * Sets form and destination for this tick and must be called again to keep them current;
     * target may be null, and rally null means follow the owner.
     */
    public void command(GunForm form, @Nullable LivingEntity target, @Nullable GunRallyPoint rally) {
        ServerPlayer player = owner;
        if (player == null) throw new IllegalStateException("Only a server-owned floating gun can receive a flight command");
        entityData.set(FORM, form.ordinal());
        Vec3 following = player.position().add(GunFormation.offset(player, slot));
        // Rallies are compared by reference, so even an equal new instance counts as a change and
        // discards the current search and path.
        if (rallyCommand != rally) {
            rallyCommand = rally;
            rallyComplete = false;
            if (rally != null) returning = false;
            if (search != null) search.cancel();
            search = null;
            path = ObjectList.of();
            waypoint = 0;
            retryAt = 0L;
        }
        if (rally != null) {
            BlockPos anchor = BlockPos.containing(rally.position());
            // The rally is abandoned and marked complete when it is in another dimension, over 320
            // blocks from the owner, or in an unloaded chunk.
            if (!rally.dimension().equals(level().dimension())
                || player.position().distanceToSqr(rally.position()) > 320 * 320
                || !level().getChunkSource().hasChunk(anchor.getX() >> 4, anchor.getZ() >> 4)) {
                rallyComplete = true;
                rally = null;
            }
        }
        // Within 1 block of its formation spot the gun counts as arrived and goes back to
        // following.
        if (rally != null && getBoundingBox().getCenter().distanceToSqr(rally.formation(slot)) <= 1) rallyComplete = true;
        Vec3 home = rally != null && !rallyComplete && !returning ? rally.formation(slot) : following;
        destination = home;
        // With no target the gun faces a point 10 blocks ahead of home along the owner's look
        // direction.
        facing = home.add(player.getViewVector(1F).scale(10));
        // Snap back to the owner after teleports or when left too far behind.
        if (distanceToSqr(player) > 320 * 320 || previousOwnerPosition.distanceToSqr(player.position()) > 96 * 96) {
            rallyComplete = true;
            rally = null;
            home = following;
            destination = following;
            returning = false;
            setPos(following.subtract(0, getBbHeight() / 2, 0));
            setDeltaMovement(Vec3.ZERO);
            if (search != null) search.cancel();
            search = null;
            path = ObjectList.of();
            waypoint = 0;
            retryAt = 0L;
            // Clearing the target keeps the gun at the owner's side for this command instead of
            // flying straight back out.
            target = null;
        }
        previousOwnerPosition = player.position();
        // A returning gun resumes normal orders once within 2 blocks of its follow spot.
        if (returning && getBoundingBox().getCenter().distanceToSqr(following) < 4) returning = false;
        if (target != null && !returning) {
            facing = target.getBoundingBox().getCenter();
            // Standoff positions apply only when not rallying and the target is not the owner.
            if ((rally == null || rallyComplete) && target != player) {
                // Horizontal direction from the target toward the owner, so guns hold position on
                // the owner's side.
                Vec3 retreat = player.position().subtract(facing).multiply(1, 0, 1).normalize();
                // When the owner is straight above or below the target the direction has no
                // length, so a fixed +Z direction is used.
                if (retreat.lengthSqr() < .5) retreat = new Vec3(0, 0, 1);
                double distance = switch (form) {
                    case NORMAL -> 10;
                    case SNIPER -> 24;
                    case PLASMA -> 8;
                    case GRENADE -> 12;
                    case MEDICAL -> 3;
                };
                // Each slot is turned about the vertical axis by (slot - 3.5) * 0.16 radians, e.g.
                // slot 0 by -0.56 and slot 7 by +0.56, and odd slots float 0.4 blocks higher, on
                // top of 1.5.
                destination = facing.add(retreat.yRot((slot - 3.5F) * .16F).scale(distance)).add(0, 1.5 + (slot % 2) * .4, 0);
            }
        }
        BlockPos destinationBlock = BlockPos.containing(destination);
        // A destination in an unloaded chunk falls back to home.
        if (!level().getChunkSource().hasChunk(destinationBlock.getX() >> 4, destinationBlock.getZ() >> 4)) destination = home;
        commandedAt = level().getGameTime();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(FORM, GunForm.NORMAL.ordinal());
        builder.define(OWNER, Optional.empty());
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            if (interpolationTicks > 0) {
                // Moves 1/n of the remaining way with n counting down, e.g. 3 ticks move 1/3, then
                // 1/2, then all of the remaining gap, ending exactly on target.
                double amount = 1 / (double) interpolationTicks--;
                setPos(position().lerp(interpolationTarget, amount));
                setYRot((float) (getYRot() + Mth.wrapDegrees(interpolationYaw - getYRot()) * amount));
            }
            return;
        }
        ServerPlayer player = owner;
        // The platform is compared by identity, so unequipping it or swapping in another stack,
        // even an equal one, discards the gun.
        if (player == null || !player.isAlive() || player.isSpectator() || player.level() != level()
            || EquippedWeaponPlatform.find(player) != platform) {
            discard();
            return;
        }
        // Without fresh orders the gun drops any target but keeps its rally.
        if (level().getGameTime() - commandedAt > 10) command(form(), null, rallyCommand);

        Vec3 center = getBoundingBox().getCenter();
        long now = level().getGameTime();
        // A search or path aimed more than 3 blocks from the current destination is thrown away.
        if (search != null && search.goal().distanceToSqr(destination) > 9) {
            search.cancel();
            search = null;
            path = ObjectList.of();
        }
        if (!path.isEmpty() && pathGoal.distanceToSqr(destination) > 9) {
            path = ObjectList.of();
            waypoint = 0;
        }
        // Checked every tick, so a clear line always overrides a path or a running search.
        boolean direct = FlightPathSearch.clear(this, center, destination);
        if (direct) {
            path = ObjectList.of();
            waypoint = 0;
            if (search != null) search.cancel();
            search = null;
        } else {
            if (search != null && search.complete()) {
                ObjectList<Vec3> result = search.result();
                pathGoal = search.goal();
                path = result == null ? ObjectList.of() : result;
                waypoint = 0;
                search = null;
                // A finished search blocks the next one for 20 ticks.
                retryAt = now + 20;
                // No route found: the gun gives up its rally and flies back to its owner.
                if (path.isEmpty()) {
                    rallyComplete = true;
                    returning = true;
                    destination = player.position().add(GunFormation.offset(player, slot));
                }
            }
            while (waypoint < path.size() && center.distanceToSqr(path.get(waypoint)) < .25) waypoint++;
            if (waypoint == path.size()) {
                path = ObjectList.of();
                waypoint = 0;
            }
            // A blocked next waypoint discards the path and allows an immediate new search.
            if (waypoint < path.size() && !FlightPathSearch.clear(this, center, path.get(waypoint))) {
                path = ObjectList.of();
                waypoint = 0;
                retryAt = now;
            }
            if (path.isEmpty() && search == null && now >= retryAt) {
                search = new FlightPathSearch(this, destination);
                FlightPathScheduler.submit(search);
            }
        }

        // With neither a path nor a clear line the gun aims at its own centre, so only its old
        // momentum remains.
        Vec3 next = waypoint < path.size() ? path.get(waypoint) : direct ? destination : center;
        Vec3 delta = next.subtract(center);
        // Speed is 0.16 per block of distance, capped at 0.55, e.g. 2 blocks gives 0.32 and
        // anything beyond about 3.4 blocks gives the cap.
        double speed = Math.min(.55, delta.length() * .16);
        Vec3 direction = delta.normalize();
        // Keeping 60% of the old motion and adding 40% of the desired one settles at exactly the
        // desired speed, since v = 0.6v + 0.4s gives v = s.
        Vec3 motion = getDeltaMovement().scale(.6).add(direction.scale(speed * .4));
        setDeltaMovement(motion);
        move(MoverType.SELF, motion);

        Vec3 aim = facing.subtract(center);
        // Yaw is left alone when the aim point is almost straight above or below, where the angle
        // is undefined.
        if (aim.horizontalDistanceSqr() > 1.0E-6) {
            setYRot((float) (Mth.atan2(-aim.x, aim.z) * Mth.RAD_TO_DEG));
        }
    }

    @Override
    public void lerpTo(double x, double y, double z, float yaw, float pitch, int steps) {
        interpolationTarget = new Vec3(x, y, z);
        interpolationYaw = yaw;
        // Steps is raised to at least 1 so the division in tick never divides by zero.
        interpolationTicks = Math.max(1, steps);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Guns are never restored from disk; their owner link exists only in memory.
        discard();
    }
}
