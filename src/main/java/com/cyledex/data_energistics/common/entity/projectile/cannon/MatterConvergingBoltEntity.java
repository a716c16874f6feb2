/*
 * Runs the crossbow bolt: the server ray-traces each step, strikes new targets up to the pierce
 * limit, and stops at blocks or at its range. It then replaces its immutable CannonBoltState with
 * the new distance and pierce count. The struck set keeps one target from being hit on several
 * ticks. Clients get only ammunition, velocity, shot and rail shot in the spawn data, and advance
 * by velocity.
 */
package com.cyledex.data_energistics.common.entity.projectile.cannon;

import com.cyledex.data_energistics.common.data.DEEntities;
import com.cyledex.data_energistics.common.weapon.platform.combat.GunRayTrace;

import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;

import org.jspecify.annotations.Nullable;

/**
 * The matter converging crossbow's bolt. It flies straight at its shot's speed and is dropped once it has travelled
 * its shot's range. Each target is struck once: a rail shot applies its {@link RailImpact}, any other bolt deals its
 * shot's damage through {@link WeaponDamage}. It passes through as many targets as its pierce level allows and stops
 * at the first block (where a rail shot still takes effect). Its state is saved as a {@link CannonBoltState} and sent
 * to clients as a {@link CannonBoltSpawn}.
 */
public final class MatterConvergingBoltEntity extends Projectile implements IEntityWithComplexSpawn {
    /**
     * A single copy of the weapon, used only for drawing the bolt.
     */
    private ItemStack ammunition = ItemStack.EMPTY;
    /**
     * Placeholder for the entity-type constructor, replaced on firing, on spawn and on load.
     */
    private CannonBoltState state = fresh(new CannonShot(0.0F, 0.0F, 0.0D), Optional.empty(), ItemStack.EMPTY);
    /** Targets already struck by this bolt; a pierced target is not struck again on a later tick. */
    private final ObjectOpenHashSet<UUID> struck = new ObjectOpenHashSet<>();

    public MatterConvergingBoltEntity(EntityType<? extends MatterConvergingBoltEntity> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    /** A bolt leaving the shooter's eyes along its view, for the weapon (also shown as its ammunition). */
    public MatterConvergingBoltEntity(ServerLevel level, LivingEntity shooter, ItemStack weapon, CannonShot shot,
                                      Optional<RailShot> railShot) {
        this(DEEntities.MATTER_CONVERGING_BOLT.get(), level);
        setOwner(shooter);
        setPos(shooter.getEyePosition());
        shootFromRotation(shooter, shooter.getXRot(), shooter.getYRot(), 0.0F, shot.speed(), 0.0F);
        // copyWithCount(1) keeps the shown stack at one item whatever the held count is.
        ammunition = weapon.copyWithCount(1);
        state = fresh(shot, railShot, weapon.copy());
    }

    /** A bolt that has flown nowhere yet: no pierce, homing or extras, drawn white. */
    private static CannonBoltState fresh(CannonShot shot, Optional<RailShot> railShot, ItemStack weapon) {
        // Zero pierce level means the first struck target ends the bolt.
        return new CannonBoltState(shot, railShot, false, 0.0F, 0, 0.0D, 0xFFFFFF, 0, 0, false, false,
                Optional.empty(), 0, weapon);
    }

    public CannonBoltState state() {
        return state;
    }

    /** What the bolt is drawn as. */
    public ItemStack ammunition() {
        return ammunition;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            // Clients skip collision and only follow the velocity.
            setPos(position().add(getDeltaMovement()));
            return;
        }
        var level = (ServerLevel) level();
        var from = position();
        // Cut short at the first block; a miss ends where the step would.
        var block = GunRayTrace.clip(level, this, from, from.add(getDeltaMovement()));
        var to = block.getLocation();
        var owner = getOwner();
        // Counts pierces used across ticks; it is stored back into the state below.
        var consumed = state.consumedPierceCount();
        for (var hit : GunRayTrace.collect(level, this, from, to, 0.15,
                target -> target != owner && target.isAlive() && !struck.contains(target.getUUID()))) {
            // The target is recorded before the strike, so a later tick never strikes it again.
            struck.add(hit.target().getUUID());
            strike(level, hit.position(), hit.target());
            // Example: pierce level 2 with none used strikes three targets. The counter goes 0,
            // then 1, then 2, and the third hit meets 2 ≥ 2 and removes the bolt.
            if (consumed >= state.pierceLevel()) {
                discard();
                return;
            }
            consumed++;
        }
        setPos(to);
        var traveled = state.traveledDistance() + from.distanceTo(to);
        // Every field except travelled distance and consumed pierces carries over unchanged.
        state = new CannonBoltState(state.shot(), state.railShot(), state.modernEffects(), state.fragmentDamage(),
                state.singularityTicks(), traveled, state.color(), state.pierceLevel(), consumed, state.homing(),
                state.critical(), state.homingTarget(), state.energyCards(), state.weapon());
        // The block check comes after the state update, so a bolt that passed targets still
        // records that step's travel.
        if (block.getType() != HitResult.Type.MISS) {
            // A null target means a rail shot still applies its impact at the block point, while a
            // plain bolt deals nothing there.
            strike(level, to, null);
            discard();
        } else if (traveled >= state.shot().range()) {
            discard();
        }
    }

    /** A bolt keeps its launch speed, so its rail impact takes the speed multiplier 1. */
    private void strike(ServerLevel level, Vec3 at, @Nullable LivingEntity target) {
        var owner = getOwner();
        if (state.railShot().isPresent()) {
            RailImpact.apply(level, state.railShot().get(), 1.0F, at, target, owner);
        } else if (target != null) {
            // A plain bolt with no target, which is the block case, deals no damage.
            WeaponDamage.hurt(target, WeaponDamage.source(target, owner), state.shot().damage());
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void writeSpawnData(RegistryFriendlyByteBuf buffer) {
        // The client receives ammunition, velocity, shot and rail shot, which is enough to draw
        // and move the bolt.
        CannonBoltSpawn.STREAM_CODEC.encode(buffer,
                new CannonBoltSpawn(ammunition, getDeltaMovement(), state.shot(), state.railShot()));
    }

    @Override
    public void readSpawnData(RegistryFriendlyByteBuf additionalData) {
        var spawn = CannonBoltSpawn.STREAM_CODEC.decode(additionalData);
        ammunition = spawn.ammunition();
        setDeltaMovement(spawn.velocity());
        // The client state has no weapon and fresh counters, since only the server needs them.
        state = fresh(spawn.shot(), spawn.railShot(), ItemStack.EMPTY);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // getOrThrow makes a state that fails to encode raise an exception instead of writing
        // partial data.
        tag.put("Bolt", CannonBoltState.CODEC.encodeStart(NbtOps.INSTANCE, state).getOrThrow());
        tag.put("Ammunition", ItemStack.OPTIONAL_CODEC.encodeStart(NbtOps.INSTANCE, ammunition).getOrThrow());
    }

    /** Throws when the saved bolt is missing or out of range, as the codec refuses it. */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        state = CannonBoltState.CODEC.parse(NbtOps.INSTANCE, tag.get("Bolt")).getOrThrow();
        // A missing or unreadable ammunition entry throws here, just as a bad bolt state does.
        ammunition = ItemStack.OPTIONAL_CODEC.parse(NbtOps.INSTANCE, tag.get("Ammunition")).getOrThrow();
    }
}
