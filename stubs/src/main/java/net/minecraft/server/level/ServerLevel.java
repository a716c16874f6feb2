// Stand-in for Minecraft's ServerLevel: a level on the server, with its data storage and chunk source; each tick
// advances its game time and time of day, runs the block ticks that are due, ticks the entities and players added
// to it between NeoForge's entity tick events (dropping the removed ones), then its block entities.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.BlockEventData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.saveddata.DimensionDataStorage;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.ticks.LevelTicks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.jspecify.annotations.Nullable;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final List<Entity> entities = new ArrayList<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private final List<BlockEventData> blockEvents = new ArrayList<>();
    private final RandomSource random = RandomSource.create();
    private final LevelTicks<Block> blockTicks = new LevelTicks<>();
    private final LevelTicks<Fluid> fluidTicks = new LevelTicks<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionDataStorage dataStorage) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = dataStorage;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public Scoreboard getScoreboard() {
        return server.getScoreboard();
    }

    public LevelTicks<Block> getBlockTicks() {
        return blockTicks;
    }

    public LevelTicks<Fluid> getFluidTicks() {
        return fluidTicks;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    @Override
    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    @Override
    public RecipeManager getRecipeManager() {
        return server.getRecipeManager();
    }

    public void setDayTime(long time) {
        dayTime = time;
    }

    @Override
    protected List<Entity> getEntityList() {
        return entities;
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        // Every entity is taken, even one whose UUID is already in the level; Minecraft refuses
        // such a duplicate and answers false.
        entity.setLevel(this);
        entity.onAddedToLevel();
        return entities.add(entity);
    }

    public void addNewPlayer(ServerPlayer player) {
        player.setLevel(this);
        player.onAddedToLevel();
        players.add(player);
        entities.add(player);
    }

    public List<ServerPlayer> players() {
        return players;
    }

    public @Nullable Entity getEntity(UUID uuid) {
        for (Entity entity : entities) {
            if (entity.getUUID().equals(uuid) && !entity.isRemoved()) {
                return entity;
            }
        }
        return null;
    }

    /** Sends particles to the players near the point; the stand-in has no clients: it answers how many players would see them. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double xDist, double yDist, double zDist, double speed) {
        return (int) players.stream().filter(player -> player.distanceToSqr(x, y, z) < 32.0D * 32.0D).count();
    }

    /** Queues a block event (a piston's move, a note); the stand-in's blocks run none, it keeps them (blockEvents()). */
    public void blockEvent(BlockPos pos, Block block, int eventId, int eventParam) {
        blockEvents.add(new BlockEventData(pos, block, eventId, eventParam));
    }

    /** Stand-in only: the block events queued so far. */
    public List<BlockEventData> blockEvents() {
        return blockEvents;
    }

    /** The entities in the level that have not been removed. */
    public List<Entity> getAllEntities() {
        return entities.stream().filter(entity -> !entity.isRemoved()).toList();
    }

    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        // Day time always advances here, while Minecraft advances it only when the doDaylightCycle
        // game rule is on; the hasTimeLeft argument is never read.
        dayTime++;
        List<ScheduledTick> due = scheduledTicks.stream().filter(tick -> tick.time() <= gameTime).toList();
        scheduledTicks.removeAll(due);
        for (ScheduledTick tick : due) {
            if (getBlockState(tick.pos()).is(tick.block())) {
                getBlockState(tick.pos()).tick(this, tick.pos(), random);
            }
        }
        // Every entity in the list is ticked, whatever chunk it stands in, while Minecraft ticks
        // only entities in chunks that are ticking.
        for (Entity entity : List.copyOf(entities)) {
            // a cancelled Pre event skips the entity's tick
            if (entity.isRemoved() || NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) continue;
            entity.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
        entities.removeIf(Entity::isRemoved);
        players.removeIf(Entity::isRemoved);
        tickBlockEntities();
    }

    /** Players may interact only within the world border. */
    @Override
    public boolean mayInteract(Player player, BlockPos pos) {
        // Spawn protection is not checked, unlike Minecraft, which also refuses positions under
        // spawn protection to players who are not operators.
        return getWorldBorder().isWithinBounds(pos);
    }
}
