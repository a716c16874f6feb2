/*
 * The server decides a thrown saber's movement, strike and return, while clients only advance it
 * by its velocity. The server keeps a ThrownLightSaberState record and replaces it each tick with
 * the new travelled distance and strike flag. isReturning reads that record to switch from the
 * ray-traced outbound step to the homing-back step. Spawn data sends the weapon, shot and velocity
 * for drawing and motion, and save data stores the full state and the throwing hand.
 */
package com.cyledex.data_energistics.common.entity.projectile;

import com.cyledex.data_energistics.common.data.DEEntities;
import com.cyledex.data_energistics.common.entity.projectile.cannon.CannonShot;
import com.cyledex.data_energistics.common.weapon.platform.combat.GunRayTrace;

import java.util.Comparator;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;

/**
 * A thrown light saber. It flies out at its shot's speed (steering toward the nearest target its owner may hit when
 * its state says homing), strikes the first target once for its shot's damage as the blade orbit does, and turns
 * back after that strike, a block, or its shot's range. Back at its owner it returns the weapon to the hand it was
 * thrown from, else to the inventory; with the owner gone it drops the weapon where it is. Saved as a
 * {@link ThrownLightSaberState}.
 */
public final class ThrownLightSaberEntity extends Projectile implements IEntityWithComplexSpawn {
    /** It flies like the sanctifier's thrown blade: 1.2 blocks a tick, turned back past 8 blocks. */
    public static final float SPEED = 1.2F;
    public static final double RANGE = 8.0D;
    /**
     * Placeholder state for the entity-type constructor. The player constructor, readSpawnData and
     * readAdditionalSaveData replace it.
     */
    private ThrownLightSaberState state = fresh(new CannonShot(0.0F, 0.0F, 0.0D), ItemStack.EMPTY);
    /**
     * The hand that giveBack refills. It is saved by its enum name.
     */
    private InteractionHand hand = InteractionHand.MAIN_HAND;

    public ThrownLightSaberEntity(EntityType<? extends ThrownLightSaberEntity> type, Level level) {
        super(type, level);
        // Gravity is off because both sides move the saber only by its delta movement.
        setNoGravity(true);
    }

    /** A saber leaving the owner's eyes along the view, thrown from the hand. */
    public ThrownLightSaberEntity(ServerPlayer owner, InteractionHand hand, ItemStack weapon, CannonShot shot) {
        this(DEEntities.THROWN_LIGHT_SABER.get(), owner.level());
        setOwner(owner);
        setPos(owner.getEyePosition());
        // Zero inaccuracy, so the velocity is the view direction scaled to shot.speed().
        shootFromRotation(owner, owner.getXRot(), owner.getYRot(), 0.0F, shot.speed(), 0.0F);
        this.hand = hand;
        // The weapon stack is copied, so the stored weapon does not share the caller's stack.
        state = fresh(shot, weapon.copy());
    }

    private static ThrownLightSaberState fresh(CannonShot shot, ItemStack weapon) {
        // Starts with no distance travelled, no strike, no homing and no energy cards.
        return new ThrownLightSaberState(shot, 0.0D, false, false, 0, weapon);
    }

    public ThrownLightSaberState state() {
        return state;
    }

    /** On its way back once it has struck or flown its range. */
    public boolean isReturning() {
        // Example: with range 8, the saber turns after 8 blocks travelled or on the tick after a
        // strike. A block hit also counts, because tick raises the distance to the range.
        return state.dealtDamage() || state.traveledDistance() >= state.shot().range();
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            // Clients skip collision and simply move along the velocity the server set.
            setPos(position().add(getDeltaMovement()));
            return;
        }
        var level = (ServerLevel) level();
        // The owner must be a live ServerPlayer in the same level; otherwise the weapon drops as
        // an item and the saber is removed.
        var owner = getOwner() instanceof ServerPlayer player && player.isAlive() && player.level() == level ? player : null;
        if (owner == null) {
            spawnAtLocation(state.weapon(), 0.1F);
            discard();
            return;
        }
        var from = position();
        if (isReturning()) {
            // Flies back through anything, as a loyal trident does, and is caught within 1.5 blocks.
            if (owner.getBoundingBox().inflate(1.5).contains(from)) {
                giveBack(owner);
                return;
            }
            var toward = owner.getBoundingBox().getCenter().subtract(from);
            // The step is the smaller of the remaining distance and the speed. Example: 0.5 blocks
            // out at speed 1.2, it moves 0.5 instead of overshooting.
            setDeltaMovement(toward.normalize().scale(Math.min(toward.length(), state.shot().speed())));
            setPos(from.add(getDeltaMovement()));
            return;
        }
        if (state.homing()) {
            // Steering runs before the ray trace, so this tick's step already uses the new
            // heading.
            steer(level, owner);
        }
        var block = GunRayTrace.clip(level, this, from, from.add(getDeltaMovement()));
        var to = block.getLocation();
        // Entities are swept up to the clipped end point with a 0.15 margin. The hittable filter
        // excludes the owner, the dead, spectators and protected players.
        var hits = GunRayTrace.collect(level, this, from, to, 0.15, target -> hittable(target, owner));
        boolean struck = !hits.isEmpty();
        if (struck) {
            // Only the first hit is struck, and the saber stops at that point this tick.
            to = hits.getFirst().position();
            var target = hits.getFirst().target();
            // The owner is credited and the saber is the direct source, as for the blade orbit.
            target.hurt(new DamageSource(owner.damageSources().playerAttack(owner).typeHolder(), this, owner), state.shot().damage());
        }
        setPos(to);
        // Counts the distance actually moved, which is shorter when a block or target cut the
        // step.
        var traveled = state.traveledDistance() + from.distanceTo(to);
        // A block ends the way out as if the range were flown.
        if (!struck && block.getType() != HitResult.Type.MISS) {
            // Example: a saber hitting a wall after 3 blocks with range 8 is recorded as 8, so it
            // returns on the next tick.
            traveled = Math.max(traveled, state.shot().range());
        }
        // Setting dealtDamage to struck makes isReturning true from the next tick after a hit.
        state = new ThrownLightSaberState(state.shot(), traveled, struck, state.homing(), state.energyCards(), state.weapon());
    }

    /** What the blade orbit may cut: living, not the owner, not a spectator, no player the owner may not harm. */
    private static boolean hittable(LivingEntity target, ServerPlayer owner) {
        // canHarmPlayer leaves out players the owner may not damage, for example when PvP is off.
        return target != owner && target.isAlive() && !target.isSpectator()
                && !(target instanceof Player player && !owner.canHarmPlayer(player));
    }

    /** Turns toward the nearest hittable target within the shot's range that the owner can see. */
    private void steer(ServerLevel level, ServerPlayer owner) {
        var range = state.shot().range();
        // The entity query uses a cube reaching range blocks on every side, and the distance test
        // then trims it to a sphere. Line of sight is checked from the owner, not from the saber.
        level.getEntitiesOfClass(LivingEntity.class, new AABB(position(), position()).inflate(range),
                        target -> hittable(target, owner) && distanceToSqr(target) <= range * range && owner.hasLineOfSight(target))
                .stream().min(Comparator.comparingDouble(this::distanceToSqr))
                .ifPresent(target -> setDeltaMovement(target.getBoundingBox().getCenter().subtract(position())
                        .normalize().scale(state.shot().speed())));
    }

    /** Into the hand it was thrown from when that is empty, else the inventory (what does not fit drops). */
    private void giveBack(ServerPlayer owner) {
        // The weapon is copied before it is handed over, because the entity is discarded right
        // after.
        var weapon = state.weapon().copy();
        if (owner.getItemInHand(hand).isEmpty()) {
            owner.setItemInHand(hand, weapon);
        } else {
            owner.getInventory().placeItemBackInInventory(weapon);
        }
        discard();
    }

    /** What the saber is drawn as. */
    public ItemStack weapon() {
        return state.weapon();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void writeSpawnData(RegistryFriendlyByteBuf buffer) {
        // The order must match readSpawnData: weapon, then shot, then velocity x, y and z.
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, state.weapon());
        CannonShot.STREAM_CODEC.encode(buffer, state.shot());
        var velocity = getDeltaMovement();
        buffer.writeDouble(velocity.x);
        buffer.writeDouble(velocity.y);
        buffer.writeDouble(velocity.z);
    }

    @Override
    public void readSpawnData(RegistryFriendlyByteBuf additionalData) {
        var weapon = ItemStack.OPTIONAL_STREAM_CODEC.decode(additionalData);
        // The client state starts with no distance travelled and no strike, since only what
        // drawing and motion need is sent.
        state = fresh(CannonShot.STREAM_CODEC.decode(additionalData), weapon);
        setDeltaMovement(new Vec3(additionalData.readDouble(), additionalData.readDouble(), additionalData.readDouble()));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // getOrThrow raises an exception if encoding fails, so a save never holds a partial state.
        tag.put("Saber", ThrownLightSaberState.CODEC.encodeStart(NbtOps.INSTANCE, state).getOrThrow());
        tag.putString("Hand", hand.name());
    }

    /** Throws when the saved saber is missing or out of range, as the codec refuses it. */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        state = ThrownLightSaberState.CODEC.parse(NbtOps.INSTANCE, tag.get("Saber")).getOrThrow();
        // valueOf throws for a name that is not an InteractionHand constant.
        hand = InteractionHand.valueOf(tag.getString("Hand"));
    }
}
