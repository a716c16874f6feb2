/*
 * Runs a thrown blade entity on the server. It flies 1.2 blocks per tick along the caster's look,
 * sticks into the first eligible living target or block, and then rides that target's chest. A
 * strike started by beginStrike teleports the caster next to the target and lands once, through
 * execute, between phases 26 and 29. Each tick first checks the blade's owner against
 * SanctifierBladeRecovery. returnToOwner records the recovery and discards the blade. Clients read
 * the synched caster id, colour, start time and the EXECUTING/STRIKING flags. BladeState saves
 * owner, target, yaw, colour and start time.
 */
package com.cyledex.data_energistics.common.entity.projectile;

import com.cyledex.data_energistics.common.data.DEEntities;
import com.cyledex.data_energistics.common.item.powered.LightSaberColorData;
import com.cyledex.data_energistics.common.item.powered.PoweredSwordItem;
import com.cyledex.data_energistics.common.item.powered.sanctifier.SanctifierBladeRecovery;
import com.cyledex.data_energistics.common.item.powered.sanctifier.SanctifierCombat;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;

import org.jspecify.annotations.Nullable;

public final class SanctifierBladeEntity extends Entity {
    /**
     * START is the game time that phase counting starts from. EXECUTING and STRIKING together give
     * charging (executing, not striking) and striking.
     */
    private static final EntityDataAccessor<Integer> CASTER = SynchedEntityData.defineId(SanctifierBladeEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> COLOR = SynchedEntityData.defineId(SanctifierBladeEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Long> START = SynchedEntityData.defineId(SanctifierBladeEntity.class, EntityDataSerializers.LONG);
    private static final EntityDataAccessor<Boolean> EXECUTING = SynchedEntityData.defineId(SanctifierBladeEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> STRIKING = SynchedEntityData.defineId(SanctifierBladeEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Only the server keeps these. A null ownerId makes the next tick discard the blade.
     */
    private @Nullable UUID ownerId;
    private @Nullable UUID targetId;
    private Vec3 direction = new Vec3(0, 0, 1);
    private float damage;
    /**
     * Blade yaw plus the target's body yaw at impact. Subtracting the current body yaw later keeps
     * the blade fixed as the target turns. For example, yaw 30 and body 10 give 40, and a body
     * turned to 50 gives yaw -10.
     */
    private float attachedYawOffset;
    /**
     * Once embedded, the blade stops flying.
     */
    private boolean embedded;
    /**
     * Stops execute from landing more than once.
     */
    private boolean strikeResolved;

    public SanctifierBladeEntity(EntityType<? extends SanctifierBladeEntity> type, Level level) {
        super(type, level);
        // Turns off the engine's own movement and collision, because tick places the blade by
        // hand.
        this.noPhysics = true;
    }

    public SanctifierBladeEntity(ServerPlayer caster, ItemStack weapon) {
        this(DEEntities.SANCTIFIER_BLADE.get(), caster.level());
        this.ownerId = caster.getUUID();
        // Half the panel attack damage, so 12 gives 6.
        this.damage = (float) (PoweredSwordItem.getPanelAttackDamage(weapon) * 0.5);
        this.entityData.set(CASTER, caster.getId());
        this.entityData.set(COLOR, LightSaberColorData.getSanctifierAnimatedColor(this.level().getGameTime()));
        this.entityData.set(START, this.level().getGameTime());
        this.entityData.set(EXECUTING, true);
        // A horizontal vector at right angles to the look, 0.35 long. The blade spawns that far to
        // the side of the eyes and 0.35 below them.
        Vec3 left = new Vec3(caster.getLookAngle().z, 0, -caster.getLookAngle().x).normalize().scale(0.35);
        this.direction = caster.getLookAngle();
        this.setPos(caster.getEyePosition().add(left).add(0, -0.35, 0));
        this.updateRotation();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // -1 marks that clients have no caster to resolve.
        builder.define(CASTER, -1);
        builder.define(COLOR, 0xFFE359);
        builder.define(START, 0L);
        builder.define(EXECUTING, false);
        builder.define(STRIKING, false);
    }

    public int getCasterId() { return this.entityData.get(CASTER); }
    public int getBladeColor() { return this.entityData.get(COLOR); }

    public int getPhaseTicks() {
        // Elapsed ticks since START, clamped to zero or more so the long fits an int.
        int elapsed = Math.clamp(this.level().getGameTime() - this.entityData.get(START), 0, Integer.MAX_VALUE);
        // While charging the phase holds at 18. beginStrike moves START back 18 ticks, so striking
        // goes on from 18 without a jump.
        return this.isCharging() ? Math.min(18, elapsed) : elapsed;
    }
    public boolean isCharging() { return this.entityData.get(EXECUTING) && !this.entityData.get(STRIKING); }
    public void cancelCharge() { this.entityData.set(EXECUTING, false); }
    /**
     * The strike window ends at phase 30.
     */
    public boolean isExecutionActive() { return this.entityData.get(EXECUTING) && this.getPhaseTicks() < 30; }

    private static Vec3 chest(LivingEntity target) {
        // A point 62% of the way up the target's bounding box.
        return target.position().add(0, target.getBbHeight() * 0.62, 0);
    }

    @Override
    public void tick() {
        super.tick();
        if (!(this.level() instanceof ServerLevel level)) return;
        // A blade that the recovery data no longer ties to this owner removes itself.
        if (this.ownerId == null || !SanctifierBladeRecovery.get(level.getServer()).belongsTo(this.getUUID(), this.ownerId)) {
            this.discard();
            return;
        }
        ServerPlayer caster = level.getServer().getPlayerList().getPlayer(this.ownerId);
        // Set to -1 when the owner is offline or in another level, so clients never resolve a
        // stale id.
        this.entityData.set(CASTER, caster != null && caster.level() == level ? caster.getId() : -1);
        if (caster != null && (caster.level() != level || !caster.isAlive() || caster.isSpectator())) {
            this.returnToOwner(caster);
            return;
        }

        // The target is checked again each tick, so one that dies, goes creative or leaves PvP
        // loses the blade's hold.
        Entity found = this.targetId == null ? null : level.getEntity(this.targetId);
        LivingEntity target = caster != null && found != null ? hitTarget(found, caster) : null;
        // A lost target clears the link but leaves the blade embedded where it is. A strike that
        // has not yet landed is cancelled.
        if (target == null && this.embedded && this.targetId != null) {
            this.targetId = null;
            if (!this.strikeResolved) {
                this.cancelCharge();
            }
        }
        int phase = this.getPhaseTicks();
        if (!this.embedded) {
            if (caster == null) {
                this.returnToOwner(null);
                return;
            }
            this.fly(level, caster);
            // fly may have returned and discarded the blade.
            if (this.isRemoved()) return;
            // Looked up again because fly may just have set targetId.
            Entity impacted = this.targetId == null ? null : level.getEntity(this.targetId);
            target = impacted == null ? null : hitTarget(impacted, caster);
        } else if (target != null) {
            this.setYRot(this.attachedYawOffset - target.yBodyRot);
            this.direction = Vec3.directionFromRotation(this.getXRot(), -this.getYRot());
            // Backs off from the chest by min(0.3, 0.4 × width), so a target 0.6 wide gives 0.24.
            this.setPos(chest(target).subtract(this.direction.scale(Math.min(0.3, target.getBbWidth() * 0.4))));
        }

        // 64 is 8 blocks squared. It is measured from the target when attached, otherwise from the
        // blade.
        if (caster != null && (target == null ? this.distanceToSqr(caster) > 64 : target.distanceToSqr(caster) > 64)) {
            this.returnToOwner(caster);
            return;
        }
        if (this.entityData.get(STRIKING) && this.entityData.get(EXECUTING) && caster != null && target != null) {
            this.execute(caster, target, phase);
        }
        // After phase 30 a strike ends whether or not it hit.
        if (this.entityData.get(STRIKING) && phase >= 30) {
            this.entityData.set(EXECUTING, false);
        }
        // An embedded, idle blade is picked up once it lies within 1.5 blocks of the caster's box
        // and in the caster's sight.
        if (this.embedded && !this.isExecutionActive() && caster != null
                && caster.getBoundingBox().inflate(1.5).contains(this.position()) && caster.hasLineOfSight(this)) {
            this.returnToOwner(caster);
        }
    }

    /**
     * Climbs from multipart pieces to their parent. It rejects non-living entities, the caster,
     * dead targets, spectators, creative players, players the caster may not harm and players with
     * permission level 2 or higher.
     */
    private static @Nullable LivingEntity hitTarget(Entity hit, ServerPlayer caster) {
        while (hit instanceof PartEntity<?> part) hit = part.getParent();
        if (!(hit instanceof LivingEntity living) || hit == caster || !living.isAlive() || living.isSpectator()) {
            return null;
        }
        if (living instanceof Player player && (player.isCreative() || !caster.canHarmPlayer(player))) return null;
        return living instanceof ServerPlayer player && player.hasPermissions(2) ? null : living;
    }

    private void fly(ServerLevel level, ServerPlayer caster) {
        Vec3 next = this.position().add(this.direction.scale(1.2));
        // Every chunk the step touches must be loaded, otherwise the blade returns.
        if (!loadedPath(level, this.position(), next)) {
            this.returnToOwner(caster);
            return;
        }
        // Clipping against blocks first ends the entity search at a wall, so entities behind it
        // are never struck.
        HitResult block = level.clip(new ClipContext(this.position(), next,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        Vec3 end = block.getType() == HitResult.Type.MISS ? next : block.getLocation();
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(level, this, this.position(), end,
                this.getBoundingBox().expandTowards(end.subtract(this.position())).inflate(0.4),
                candidate -> candidate.isPickable() && hitTarget(candidate, caster) != null, 0.25F);
        if (hit != null) {
            LivingEntity target = hitTarget(hit.getEntity(), caster);
            if (target != null) {
                this.targetId = target.getUUID();
                // Store the offset that the embedded branch of tick uses to follow the target's
                // turning.
                this.attachedYawOffset = this.getYRot() + target.yBodyRot;
                this.setPos(chest(target).subtract(this.direction.scale(Math.min(0.3, target.getBbWidth() * 0.4))));
                this.embedded = true;
                // A target hit more than 8 blocks from the caster sends the blade straight back.
                if (target.distanceToSqr(caster) > 64) this.returnToOwner(caster);
                return;
            }
        }
        if (block.getType() != HitResult.Type.MISS) {
            // Stops 0.05 short of the surface along the flight path and sticks with no target.
            this.setPos(block.getLocation().subtract(this.direction.scale(0.05)));
            this.embedded = true;
        } else {
            this.setPos(next);
        }
    }

    private static boolean loadedPath(ServerLevel level, Vec3 start, Vec3 end) {
        // Flooring before >> 4 gives chunk coordinates for negative values too. x from -1.5 to 20
        // covers chunks -1 to 1.
        for (int x = Mth.floor(Math.min(start.x, end.x)) >> 4; x <= Mth.floor(Math.max(start.x, end.x)) >> 4; x++) {
            for (int z = Mth.floor(Math.min(start.z, end.z)) >> 4; z <= Mth.floor(Math.max(start.z, end.z)) >> 4; z++) {
                if (!level.hasChunk(x, z)) return false;
            }
        }
        return true;
    }

    public void beginStrike(ServerPlayer caster) {
        // Quietly does nothing unless the blade is stuck in a target, the strike has not landed,
        // and the caller is the owner in the blade's level.
        if (this.targetId == null || !this.embedded || this.strikeResolved
                || !caster.getUUID().equals(this.ownerId) || caster.level() != this.level()) return;
        ServerLevel level = caster.serverLevel();
        Entity found = level.getEntity(this.targetId);
        LivingEntity target = found == null ? null : hitTarget(found, caster);
        if (target == null) return;
        if (target.distanceToSqr(caster) > 64) {
            this.returnToOwner(caster);
            return;
        }
        if (!caster.isAlive() || caster.isSpectator() || !caster.hasLineOfSight(target)) return;
        // A horizontal unit vector from caster to target. The caster is placed 1.4 blocks short of
        // the target on its own side.
        Vec3 approach = target.position().subtract(caster.position()).multiply(1, 0, 1).normalize();
        Vec3 destination = target.position().subtract(approach.scale(1.4));
        // Also requires the caster's moved bounding box to be free of collisions.
        if (!loadedPath(level, caster.position(), destination) || !level.noCollision(caster, caster.getBoundingBox().move(destination.subtract(caster.position())))) return;
        Vec3 aim = chest(target).subtract(destination.add(0, caster.getEyeHeight(), 0));
        // Yaw and pitch aim the teleported eyes at the target's chest.
        float yaw = (float) Math.toDegrees(Math.atan2(aim.z, aim.x)) - 90;
        float pitch = (float) -Math.toDegrees(Math.atan2(aim.y, aim.horizontalDistance()));
        caster.connection.teleport(destination.x, destination.y, destination.z, yaw, pitch);
        caster.swing(caster.getMainArm() == HumanoidArm.RIGHT ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND, true);
        // Starts phase counting at 18, the value charging was held at.
        this.entityData.set(START, level.getGameTime() - 18);
        this.entityData.set(STRIKING, true);
        this.entityData.set(EXECUTING, true);
    }

    private void execute(ServerPlayer caster, LivingEntity target, int phase) {
        // Lands only once, at phase 26 or later. The flag is set before the range checks, so a
        // failed check still uses up the strike.
        if (this.strikeResolved || phase < 26) return;
        this.strikeResolved = true;
        // No hit after phase 30, beyond 4 blocks (16 squared) or without line of sight.
        if (phase >= 30 || target.distanceToSqr(caster) > 16 || !caster.hasLineOfSight(target)) return;
        if (target instanceof ServerPlayer player) {
            SanctifierCombat.execute(caster, player);
        } else {
            target.hurt(caster.damageSources().playerAttack(caster), this.damage);
        }
    }

    private void returnToOwner(@Nullable ServerPlayer caster) {
        SanctifierBladeRecovery recovery = SanctifierBladeRecovery.get(((ServerLevel) level()).getServer());
        recovery.recover(this.getUUID());
        if (caster != null) {
            // Only main inventory and offhand stacks are passed to synchronize. Armour slots are
            // left out.
            for (ItemStack stack : caster.getInventory().items) recovery.synchronize(stack);
            for (ItemStack stack : caster.getInventory().offhand) recovery.synchronize(stack);
            caster.displayClientMessage(
                    Component.translatable("message.data_energistics.sanctifier_recovered"), true);
        }
        // With no caster, only the recovery record and the discard happen.
        this.discard();
    }

    private void updateRotation() {
        // Yaw is stored with the sign flipped from the entity convention, which is why tick
        // rebuilds the direction from -getYRot(). Direction (1,0,0) gives yaw 90, and
        // directionFromRotation(0, -90) gives (1,0,0) again.
        this.setYRot((float) Math.toDegrees(Math.atan2(this.direction.x, this.direction.z)));
        this.setXRot((float) -Math.toDegrees(Math.atan2(this.direction.y, this.direction.horizontalDistance())));
    }

    @Override public void remove(RemovalReason reason) {
        // Destroying removals record the recovery. Chunk unloads do not, so the saved blade stays.
        if (reason.shouldDestroy() && this.level() instanceof ServerLevel level) {
            SanctifierBladeRecovery.get(level.getServer()).recover(this.getUUID());
        }
        super.remove(reason);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Bad data throws instead of loading.
        BladeState state = BladeState.CODEC.parse(this.registryAccess().createSerializationContext(NbtOps.INSTANCE), tag).getOrThrow();
        this.ownerId = state.owner.orElse(null);
        this.targetId = state.target.orElse(null);
        this.attachedYawOffset = state.attachedYaw;
        this.entityData.set(COLOR, state.color);
        this.entityData.set(START, state.start);
        this.entityData.set(EXECUTING, false);
        // A loaded blade is always embedded, spent and not executing, so it cannot fly or strike
        // again. STRIKING keeps its default false.
        this.embedded = true;
        this.strikeResolved = true;
        // Rebuilt from the rotation the base entity restored.
        this.direction = Vec3.directionFromRotation(this.getXRot(), -this.getYRot());
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Damage, embedded and strikeResolved are not written, since loading fixes the last two.
        BladeState state = new BladeState(Optional.ofNullable(this.ownerId), Optional.ofNullable(this.targetId),
                this.attachedYawOffset, this.getBladeColor(), this.entityData.get(START));
        tag.merge((CompoundTag) BladeState.CODEC.encodeStart(this.registryAccess()
                .createSerializationContext(NbtOps.INSTANCE), state).getOrThrow());
    }

    /**
     * A yaw that is not finite or a negative start fails parsing. Owner and target may be absent.
     */
    private record BladeState(Optional<UUID> owner, Optional<UUID> target, float attachedYaw, int color, long start) {
        private static final Codec<BladeState> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.CODEC.optionalFieldOf("owner").forGetter(BladeState::owner),
                UUIDUtil.CODEC.optionalFieldOf("target").forGetter(BladeState::target),
                Codec.FLOAT.validate(yaw -> Float.isFinite(yaw) ? DataResult.success(yaw)
                        : DataResult.error(() -> "Invalid attached blade yaw")).fieldOf("attached_yaw").forGetter(BladeState::attachedYaw),
                Codec.INT.fieldOf("color").forGetter(BladeState::color),
                Codec.LONG.validate(start -> start >= 0 ? DataResult.success(start)
                        : DataResult.error(() -> "Negative blade start")).fieldOf("start").forGetter(BladeState::start)
        ).apply(i, BladeState::new));
    }
}
