// Stand-in for Minecraft's Level: a dimension with its game time, the blocks placed in it (every chunk loaded, every
// non-air block a full cube for collisions, though rays pass through them) and its block entities, kept in maps; no
// lighting or fluids are simulated. Block entity tickers run in tickBlockEntities; block ticks are scheduled here and
// run by ServerLevel.tick. Placing a block with flag 1 tells its neighbours.
package net.minecraft.world.level;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.common.extensions.ILevelExtension;

import org.jspecify.annotations.Nullable;

public abstract class Level implements LevelAccessor, ILevelExtension {
    public static final Codec<ResourceKey<Level>> RESOURCE_KEY_CODEC = ResourceKey.codec(Registries.DIMENSION);
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final ChunkSource chunkSource = new ChunkSource();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<BlockPos, Runnable> tickers = new LinkedHashMap<>();
    protected final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    protected long gameTime;
    private final GameRules gameRules = new GameRules();
    private final List<EntityEvent> entityEvents = new ArrayList<>();
    protected long dayTime;
    private final DamageSources damageSources = new DamageSources();

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    /** Adds a particle on the client; nothing is drawn here. */
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
    }

    public long getGameTime() {
        return gameTime;
    }

    public abstract RecipeManager getRecipeManager();

    public DamageSources damageSources() {
        return damageSources;
    }

    /** Day from sunrise (0) until dusk (13000) of each 24000-tick day. */
    public boolean isDay() {
        // Minecraft judges by how dark the sky is instead, and never counts a fixed-time
        // dimension, such as the Nether, as day.
        return Math.floorMod(dayTime, 24000L) < 13000L;
    }

    /** The entities the level holds; server levels and the client level keep theirs. */
    protected List<Entity> getEntityList() {
        return List.of();
    }

    public boolean addFreshEntity(Entity entity) {
        return false;
    }

    /** The entities of the class in the box that pass the filter. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getEntityList()) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    /** Emits a game event (for sculk sensors); the stand-in has no listeners. */
    public void gameEvent(@Nullable Entity entity, Holder<GameEvent> event, Vec3 position) {
    }

    /** Vanilla sends the event to the players tracking the entity; the stand-in keeps it (entityEvents()). */
    public void broadcastEntityEvent(Entity entity, byte event) {
        entityEvents.add(new EntityEvent(entity, event));
    }

    /** Stand-in only: the entity events broadcast so far, oldest first. */
    public List<EntityEvent> entityEvents() {
        return entityEvents;
    }

    public record EntityEvent(Entity entity, byte event) {
    }

    /** The entity with the network id, or null. */
    public @Nullable Entity getEntity(int id) {
        for (Entity entity : getEntityList()) {
            if (entity.getId() == id) {
                return entity;
            }
        }
        return null;
    }

    /** The entities in the box other than {@code except}. */
    public List<Entity> getEntities(@Nullable Entity except, AABB box) {
        return getEntities(except, box, entity -> true);
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        return getEntitiesOfClass(Entity.class, box, entity -> entity != except && filter.test(entity));
    }

    /** Explodes at once; the interaction (block breaking) is not simulated. */
    public Explosion explode(@Nullable Entity source, @Nullable DamageSource damageSource,
                             @Nullable ExplosionDamageCalculator damageCalculator, double x, double y, double z, float radius,
                             boolean fire, ExplosionInteraction explosionInteraction) {
        // fire and explosionInteraction are ignored here, where Minecraft sets fires and breaks
        // blocks by them; a missing damage source names the source as its own causer, where
        // Minecraft takes a primed TNT's igniter.
        Explosion explosion = new Explosion(this, source,
                damageSource == null ? damageSources().explosion(source, source) : damageSource, damageCalculator, x, y, z, radius);
        explosion.explode();
        return explosion;
    }

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, TRIGGER }

    /** Rays are not stopped by the stand-in's blocks: every ray misses and ends where it was aimed. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 to = context.getTo();
        // Minecraft instead steps through the blocks along the ray and returns the first shape it
        // hits.
        return BlockHitResult.miss(to, Direction.UP, new BlockPos(Mth.floor(to.x), Mth.floor(to.y), Mth.floor(to.z)));
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        // Always true here; Minecraft asks the chunk source whether the chunk is loaded.
        return true;
    }

    public ChunkSource getChunkSource() {
        return chunkSource;
    }

    /** The stand-in's registries are the static built-in ones; no dynamic registry is loaded. */
    public RegistryAccess registryAccess() {
        return BUILT_IN;
    }

    /** The static built-in registries, and the data-driven damage types. */
    private static final RegistryAccess BUILT_IN = new RegistryAccess() {
        @Override
        @SuppressWarnings("unchecked")
        public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
            for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
                if (registry.key().equals(key)) return Optional.of((Registry<E>) registry);
            }
            return key.equals(Registries.DAMAGE_TYPE) ? Optional.of((Registry<E>) DamageTypes.registry()) : Optional.empty();
        }
    };

    /** The level's scoreboard; the stand-in client level has none. */
    public @Nullable Scoreboard getScoreboard() {
        return null;
    }

    /** The stand-in keeps no chunks, so every position is loaded. */
    public boolean isLoaded(BlockPos pos) {
        // Minecraft also gives false outside the build height.
        return true;
    }

    public int getMinBuildHeight() {
        // The overworld's range serves every dimension here; Minecraft reads it from the dimension
        // type, so the Nether and End run from 0 to 256.
        return -64;
    }

    public int getMaxBuildHeight() {
        return 320;
    }

    public int getMinSection() {
        return getMinBuildHeight() >> 4;
    }

    /** One past the highest section. */
    public int getMaxSection() {
        return ((getMaxBuildHeight() - 1) >> 4) + 1;
    }

    public int getSectionIndexFromSectionY(int sectionY) {
        return sectionY - getMinSection();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** Replaces the block: the old block's onRemove, the new block entity, then the new block's onPlace. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = getBlockState(pos);
        if (isOutsideBuildHeight(pos) || !getChunkSource().hasChunk(pos.getX() >> 4, pos.getZ() >> 4) || old.equals(state)) {
            return false;
        }
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        old.onRemove(this, pos, state, false);
        BlockEntity existing = blockEntities.get(pos);
        if (existing != null && old.is(state.getBlock())) {
            existing.setBlockState(state);
        } else if (state.getBlock() instanceof EntityBlock entityBlock && !blockEntities.containsKey(pos)) {
            BlockEntity created = entityBlock.newBlockEntity(pos, state);
            if (created != null) {
                setBlockEntity(created);
            }
        }
        state.onPlace(this, pos, old, false);
        // Only flag 1 is read here; Minecraft also sends the change to clients on flag 2 and,
        // without flag 16, updates neighbouring shapes such as joining fences.
        if ((flags & 1) != 0) {
            for (Direction direction : Direction.values()) {
                BlockPos neighbor = pos.relative(direction);
                getBlockState(neighbor).handleNeighborChanged(this, neighbor, state.getBlock(), pos, false);
            }
        }
        return true;
    }

    public void scheduleTick(BlockPos pos, Block block, int delay) {
        scheduledTicks.add(new ScheduledTick(pos, block, gameTime + delay));
    }

    public net.minecraft.world.flag.FeatureFlagSet enabledFeatures() {
        // Every feature is on here; Minecraft enables only those the world's data packs turn on.
        return net.minecraft.world.flag.FeatureFlagSet.ALL;
    }

    /** A sound for the players nearby; nothing is played here. */
    public void playSound(@Nullable Player player, BlockPos pos, net.minecraft.sounds.SoundEvent sound,
                          net.minecraft.sounds.SoundSource source, float volume, float pitch) {
    }

    /** A sound or particle event for the players nearby; nothing is played here. */
    public void levelEvent(int type, BlockPos pos, int data) {
    }

    public boolean mayInteract(Player player, BlockPos pos) {
        return true;
    }

    protected record ScheduledTick(BlockPos pos, Block block, long time) {
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Always air here, with isMoving ignored; Minecraft leaves the block's fluid, such as
        // water from a waterlogged block, and adds flag 64 when moving.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** The block boxes the given box overlaps. */
    /** No block shape meets the box (the stand-in's blocks are full cubes or air; entities do not collide). */
    public boolean noCollision(@Nullable Entity entity, AABB box) {
        return !getBlockCollisions(entity, box).iterator().hasNext();
    }

    /** The ray's hit on the block's shape at pos, on the face it crosses, or null when it misses the shape. */
    public @Nullable BlockHitResult clipWithInteractionOverride(Vec3 from, Vec3 to, BlockPos pos, VoxelShape shape, BlockState state) {
        // The stand-in's blocks have no interaction shape of their own to override the face with.
        return shape.clip(from, to, pos);
    }

    public Iterable<VoxelShape> getBlockCollisions(@Nullable Entity entity, AABB box) {
        List<VoxelShape> shapes = new ArrayList<>();
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++) {
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++) {
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    // Every non-air block gives a full cube here; Minecraft uses each state's
                    // collision shape, empty for flowers and half height for a bottom slab.
                    if (!getBlockState(new BlockPos(x, y, z)).isAir()) shapes.add(new VoxelShape(List.of(new AABB(x, y, z, x + 1, y + 1, z + 1))));
                }
            }
        }
        return shapes;
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        BlockEntity previous = blockEntities.put(pos, blockEntity);
        if (previous != null && previous != blockEntity) {
            previous.setRemoved();
        }
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        tickers.remove(pos);
        BlockState state = getBlockState(pos);
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntityTicker ticker = entityBlock.getTicker(this, state, blockEntity.getType());
            if (ticker != null) {
                tickers.put(pos, () -> ticker.tick(this, pos, getBlockState(pos), blockEntity));
            }
        }
        blockEntity.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        tickers.remove(pos);
        if (removed != null) {
            removed.setRemoved();
        }
    }

    /** Runs every block entity ticker once. */
    public void tickBlockEntities() {
        for (Runnable ticker : new ArrayList<>(tickers.values())) {
            ticker.run();
        }
    }

    private final WorldBorder worldBorder = new WorldBorder();

    /** The entities of the class in the box. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, entity -> true);
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return isOutsideBuildHeight(pos.getY());
    }

    public boolean isOutsideBuildHeight(int y) {
        return y < getMinBuildHeight() || y >= getMaxBuildHeight();
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null);
    }

    /** Drops the block's items when asked, then replaces it with its fluid or air. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        if (dropBlock) {
            Block.dropResources(state, this, pos, getBlockEntity(pos), entity, ItemStack.EMPTY);
        }
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), 3);
    }

    /** True when the state has no collision, or no entity that blocks building stands in the block. */
    public boolean isUnobstructed(BlockState state, BlockPos pos, CollisionContext context) {
        if (!state.hasCollision()) {
            return true;
        }
        for (Entity entity : getEntityList()) {
            // Only an entity whose block position is pos blocks here; Minecraft tests any blocking
            // entity's box against the state's collision shape.
            if (!entity.isRemoved() && entity.blocksBuilding && entity != context.getEntity() && entity.blockPosition().equals(pos)) {
                return false;
            }
        }
        return true;
    }
}
