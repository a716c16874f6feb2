// Stand-in for Minecraft's Entity: a thing in a level with an id, a unique id, a position, a box of its type's size,
// motion, facing, synced data, a scoreboard team and a removal reason. move() goes where it is told (no block collision
// is simulated); tick() counts ticks; spawnAtLocation drops a stack where the entity is. Saving writes the UUID and
// position and motion, then the subclass's data.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.ScoreHolder;

import net.neoforged.neoforge.attachment.AttachmentHolder;
import net.neoforged.neoforge.fluids.FluidType;

import org.jspecify.annotations.Nullable;

public abstract class Entity extends AttachmentHolder implements SyncedDataHolder, ScoreHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid;
    private final @Nullable EntityType<?> type;
    private @Nullable Level level;
    protected final SynchedEntityData entityData;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    /** The yaw at the start of the tick, for interpolating between ticks. */
    public float yRotO;
    private float xRot;
    private boolean noGravity;
    private boolean shiftKeyDown;
    private @Nullable RemovalReason removalReason;
    public int tickCount;
    public float xRotO;
    private boolean invisible;
    public boolean noPhysics;
    public boolean hasImpulse;
    public double xo;
    public double yo;
    public double zo;
    public boolean blocksBuilding;
    public float fallDistance;
    public boolean hurtMarked;
    public int invulnerableTime;
    private boolean onGround;
    private boolean sprinting;
    private boolean addedToLevel;
    private int remainingFireTicks;
    private int ticksFrozen;
    private int airSupply = 300;
    private @Nullable FluidType eyeFluidType;
    private @Nullable Collection<ItemEntity> capturedDrops;
    private Pose pose = Pose.STANDING;

    /** A player's entity, sized as a standing player. */
    protected Entity(UUID uuid) {
        this.uuid = uuid;
        this.type = null;
        this.entityData = defineData();
    }

    public Entity(EntityType<?> type, Level level) {
        this.uuid = UUID.randomUUID();
        this.type = type;
        this.level = level;
        this.entityData = defineData();
    }

    /**
     * Null for an entity built from a UUID alone, unlike Minecraft, where every entity has a type.
     */
    public @Nullable EntityType<?> getType() {
        return type;
    }

    private SynchedEntityData defineData() {
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder();
        defineSynchedData(builder);
        return builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    /** The network id; a client sets the id the server sent. */
    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public RegistryAccess registryAccess() {
        return level == null ? RegistryAccess.EMPTY : level.registryAccess();
    }

    public double distanceToSqr(Vec3 point) {
        return position.distanceToSqr(point);
    }

    public String getScoreboardName() {
        return uuid.toString();
    }

    /** The scoreboard team of this entity's scoreboard name, if its level has a scoreboard. */
    public @Nullable PlayerTeam getTeam() {
        return level == null || level.getScoreboard() == null ? null : level.getScoreboard().getPlayersTeam(getScoreboardName());
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    /**
     * This tick only keeps the old rotations and counts ticks. Minecraft's baseTick also burns
     * down fire ticks and handles freezing and fluids, and none of that happens here.
     */
    public void tick() {
        yRotO = yRot;
        xRotO = xRot;
        tickCount++;
    }

    /** The position interpolated between the last tick's and this tick's by the partial tick. */
    public Vec3 getPosition(float partialTick) {
        return new Vec3(xo + (getX() - xo) * partialTick, yo + (getY() - yo) * partialTick, zo + (getZ() - zo) * partialTick);
    }

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    /** The height at the given share of the entity's height. */
    public double getY(double scale) {
        return position.y + getBbHeight() * scale;
    }

    /**
     * This is a fixed share of the height for every type and pose. Minecraft takes the eye height
     * from the type's dimensions for the current pose.
     */
    public float getEyeHeight() {
        return getBbHeight() * 0.85F;
    }

    public Vec3 getEyePosition() {
        return position.add(0.0D, getEyeHeight(), 0.0D);
    }

    public ChunkPos chunkPosition() {
        return new ChunkPos(blockPosition());
    }

    /** NeoForge: true once a level took the entity in (its addFreshEntity calls onAddedToLevel). */
    public boolean isAddedToLevel() {
        return addedToLevel;
    }

    public void onAddedToLevel() {
        addedToLevel = true;
    }

    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
        hasImpulse = true;
    }

    /**
     * This name is the UUID as text. Minecraft names an entity by its custom name or by its type's
     * description.
     */
    public Component getName() {
        return Component.literal(getScoreboardName());
    }

    public Component getDisplayName() {
        return getName();
    }

    /** On the same scoreboard team. */
    public boolean isAlliedTo(Entity other) {
        PlayerTeam team = getTeam();
        return team != null && team == other.getTeam();
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    /** NeoForge: whether the eyes are in a fluid of the type; the stand-in's levels hold no fluid unless set. */
    public boolean isEyeInFluidType(FluidType type) {
        return eyeFluidType == type;
    }

    /** Stand-in only: the fluid type the eyes are in, or null. */
    public void setEyeInFluidType(@Nullable FluidType type) {
        this.eyeFluidType = type;
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public void clearFire() {
        setRemainingFireTicks(0);
    }

    /** The burning flag clients draw flames from; the stand-in keeps no shared flags (fire is its remaining fire ticks). */
    public void setSharedFlagOnFire(boolean onFire) {
    }

    public int getTicksFrozen() {
        return ticksFrozen;
    }

    public void setTicksFrozen(int ticks) {
        this.ticksFrozen = ticks;
    }

    public int getTicksRequiredToFreeze() {
        return 140;
    }

    public int getAirSupply() {
        return airSupply;
    }

    public void setAirSupply(int air) {
        this.airSupply = air;
    }

    public AABB getBoundingBoxForCulling() {
        return getBoundingBox();
    }

    public double getZ() {
        return position.z;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public void setPos(Vec3 position) {
        this.position = position;
    }

    /**
     * Width and height ignore the pose, so a crouching or swimming entity keeps its standing box.
     * Minecraft's dimensions change with the pose.
     */
    public float getBbWidth() {
        return type == null ? 0.6F : type.getWidth();
    }

    public float getBbHeight() {
        return type == null ? 1.8F : type.getHeight();
    }

    /** The box around the feet position: the type's width across, its height up. */
    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(position.x - half, position.y, position.z - half, position.x + half, position.y + getBbHeight(), position.z + half);
    }

    /** Near enough to a camera at x, y, z to be drawn: within 64 times the box's mean side. */
    public boolean shouldRender(double x, double y, double z) {
        double size = (getBbWidth() * 2 + getBbHeight()) / 3.0 * 64.0;
        return position.distanceToSqr(new Vec3(x, y, z)) < size * size;
    }

    public double distanceToSqr(Entity other) {
        return position.distanceToSqr(other.position);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        deltaMovement = motion;
    }

    /**
     * The entity moves by the full motion, and the mover type is ignored. Minecraft's move
     * collides with blocks and updates onGround; here neither happens.
     */
    public void move(MoverType type, Vec3 motion) {
        position = position.add(motion);
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public Vec3 getLookAngle() {
        return getViewVector(1.0F);
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    /** Whether a ray or a projectile can hit the entity; plain entities cannot. */
    public boolean isPickable() {
        return false;
    }

    /** Where the entity looks, from its pitch and yaw in degrees. */
    public Vec3 getViewVector(float partialTicks) {
        // The partial tick is ignored, so the vector always uses this tick's rotation. Minecraft
        // interpolates from the old rotation when the partial tick is below one.
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    /** Crouching: the stand-in takes the crouching pose while the sneak key is held. */
    public boolean isCrouching() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean keyDown) {
        this.shiftKeyDown = keyDown;
    }

    private final CompoundTag persistentData = new CompoundTag();

    /** NeoForge's IEntityExtension: data other mods keep on the entity. */
    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
    }

    public boolean ignoreExplosion(Explosion explosion) {
        return false;
    }

    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public @Nullable RemovalReason getRemovalReason() {
        return removalReason;
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    /**
     * Only the first reason is recorded. Minecraft's setRemoved also dismounts riders and tells
     * the level through its callback so the entity leaves it; none of that happens here.
     */
    public final void setRemoved(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
        }
    }

    public boolean isSpectator() {
        return false;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position.x, position.y, position.z);
    }

    /** Drops a stack as an item entity at this entity's position, offset upwards. */
    public @Nullable ItemEntity spawnAtLocation(ItemStack stack, float offsetY) {
        if (stack.isEmpty() || level == null || level.isClientSide()) {
            return null;
        }
        // No pickup delay is set on the new item, unlike Minecraft, which gives it the default
        // delay before it can be picked up.
        ItemEntity item = new ItemEntity(level, position.x, position.y + offsetY, position.z, stack);
        if (capturedDrops != null) {
            capturedDrops.add(item);
        } else {
            level.addFreshEntity(item);
        }
        return item;
    }

    /**
     * NeoForge: while a collection is set, dropped items are collected there instead of entering the level; setting
     * null ends the capture. Answers the previous collection.
     */
    public @Nullable Collection<ItemEntity> captureDrops(@Nullable Collection<ItemEntity> value) {
        Collection<ItemEntity> previous = capturedDrops;
        capturedDrops = value;
        return previous;
    }

    public @Nullable Collection<ItemEntity> captureDrops() {
        return capturedDrops;
    }

    /** The entities riding this one; the stand-in's entities carry none. */
    public List<Entity> getPassengers() {
        return List.of();
    }

    /**
     * Always false here. Minecraft answers whether the entity is riding a vehicle.
     */
    public boolean isPassenger() {
        return false;
    }

    public void resetFallDistance() {
        fallDistance = 0.0F;
    }

    public @Nullable MinecraftServer getServer() {
        return level instanceof ServerLevel server ? server.getServer() : null;
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    /** Called on the killer when it kills an entity; false vetoes the death's drops. */
    public boolean killedEntity(ServerLevel level, LivingEntity entity) {
        return true;
    }

    /** Scoreboard credit for a kill; the stand-in keeps no kill scores. */
    public void awardKillScore(Entity killed, int score, DamageSource source) {
    }

    /**
     * Only the UUID, position and motion are written. Minecraft also saves rotation, fall
     * distance, fire, air, flags, and NeoForge's persistent data and attachments, all of which are
     * lost here.
     */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.putUUID("UUID", uuid);
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(position.x));
        pos.add(DoubleTag.valueOf(position.y));
        pos.add(DoubleTag.valueOf(position.z));
        tag.put("Pos", pos);
        Vec3 motion = getDeltaMovement();
        ListTag motionTag = new ListTag();
        motionTag.add(DoubleTag.valueOf(motion.x));
        motionTag.add(DoubleTag.valueOf(motion.y));
        motionTag.add(DoubleTag.valueOf(motion.z));
        tag.put("Motion", motionTag);
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        if (tag.hasUUID("UUID")) {
            uuid = tag.getUUID("UUID");
        }
        ListTag pos = tag.getList("Pos", 6);
        if (pos.size() == 3) {
            setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        }
        ListTag motion = tag.getList("Motion", 6);
        if (motion.size() == 3) {
            setDeltaMovement(new Vec3(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2)));
        }
        readAdditionalSaveData(tag);
    }

    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() {
            return destroy;
        }

        public boolean shouldSave() {
            return save;
        }
    }

    public double distanceToSqr(double x, double y, double z) {
        return position.distanceToSqr(new Vec3(x, y, z));
    }

    public void setDeltaMovement(double x, double y, double z) {
        deltaMovement = new Vec3(x, y, z);
    }

    /** The horizontal direction of the yaw: 0 is south, 90 west. */
    public Direction getDirection() {
        return switch (Math.floorMod(Math.round(yRot / 90f), 4)) {
            case 0 -> Direction.SOUTH;
            case 1 -> Direction.WEST;
            case 2 -> Direction.NORTH;
            default -> Direction.EAST;
        };
    }
}
