/*
 * Keeps per-server state for stasis domains, which are square areas of chunks owned by one player
 * in which scheduled block and fluid ticks, block events and deferred impacts on entities are held
 * back and released later. toggle starts a domain once a network payment goes through. tick
 * charges upkeep each tick and ends domains whose owner or equipment no longer qualifies. It then
 * drains ticks from loaded frozen chunks, reschedules ticks and block events of chunks that are no
 * longer frozen, and replays deferred impacts. Frozen checks read a chunk index, and the add and
 * remove paths here rebuild it through reindex. Domains, impacts, held chunk ticks, block events
 * and cooldowns are saved through a codec in the overworld's data storage.
 */
package com.cyledex.data_energistics.common.weapon.platform.domain;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.data.DEAttachments;
import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.research.item.ItemResearchUpgrades;
import com.cyledex.data_energistics.common.terminal.player.connection.TerminalConnection;
import com.cyledex.data_energistics.common.terminal.player.connection.TerminalQuantumAccess;
import com.cyledex.data_energistics.common.weapon.platform.equipment.EquippedWeaponPlatform;
import com.cyledex.data_energistics.common.weapon.platform.model.GunAmmunition;
import com.cyledex.data_energistics.common.weapon.platform.model.PlatformAbility;
import com.cyledex.data_energistics.common.weapon.platform.network.DomainRpc;
import com.cyledex.data_energistics.common.weapon.platform.network.NetworkShotPayment;
import com.cyledex.data_energistics.common.weapon.platform.storage.PlatformAbilitySettings;
import com.cyledex.data_energistics.common.weapon.platform.storage.WeaponPlatformInventory;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectListIterator;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;
import it.unimi.dsi.fastutil.objects.Reference2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ReferenceLinkedOpenHashSet;
import it.unimi.dsi.fastutil.objects.ReferenceOpenHashSet;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.ticks.LevelChunkTicks;
import net.minecraft.world.ticks.LevelTicks;
import net.minecraft.world.ticks.ScheduledTick;
import net.minecraft.world.ticks.TickPriority;

import org.jspecify.annotations.Nullable;

public final class StasisDomainSavedData extends SavedData {
    /**
     * Research id that lets a domain span 5 chunks per side instead of 3.
     */
    public static final ResourceLocation EXPANSION = Data_Energistics.id("biochip/specialized/weapon_platform/domain_expansion");
    private static final String NAME = "data_energistics_stasis_domains";
    /**
     * Caches one instance per server so get skips the data storage lookup; release drops the
     * entry.
     */
    private static final Reference2ObjectOpenHashMap<MinecraftServer, StasisDomainSavedData> SERVERS = new Reference2ObjectOpenHashMap<>();
    /**
     * Maps each level's block and fluid tick containers back to their level so the static pause
     * can find the right data; tick refills it each time it runs.
     */
    private static final Reference2ObjectOpenHashMap<LevelTicks<?>, ServerLevel> TICK_LEVELS = new Reference2ObjectOpenHashMap<>();
    /**
     * Impacts are encoded as a list copy of the linked set, so their insertion order survives a
     * save.
     */
    private static final Codec<StasisDomainSavedData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            StasisDomain.CODEC.listOf().fieldOf("domains").forGetter(data -> data.domains),
            DeferredImpact.CODEC.listOf().fieldOf("impacts").forGetter(data -> new ObjectArrayList<>(data.impacts)),
            DomainChunkState.CODEC.listOf().fieldOf("chunks").forGetter(data -> data.chunks),
            DeferredBlockEvent.CODEC.listOf().fieldOf("block_events").forGetter(data -> data.blockEvents),
            Codec.unboundedMap(UUIDUtil.STRING_CODEC, Codec.LONG).fieldOf("cooldowns").forGetter(data -> data.cooldowns)
    ).apply(instance, (domainList, impactList, chunkList, blockEventList, cooldownMap) -> {
        StasisDomainSavedData data = new StasisDomainSavedData();
        data.domains.addAll(domainList);
        data.impacts.addAll(impactList);
        data.chunks.addAll(chunkList);
        data.blockEvents.addAll(blockEventList);
        data.cooldowns.putAll(cooldownMap);
        // The index is not saved, so it is rebuilt here; without this, frozen would report nothing
        // after a load.
        data.reindex();
        return data;
    }));
    /**
     * Creates empty data when nothing is saved under NAME, otherwise decodes it through load.
     */
    private static final Factory<StasisDomainSavedData> FACTORY = new Factory<>(StasisDomainSavedData::new, StasisDomainSavedData::load);

    private final ObjectArrayList<StasisDomain> domains = new ObjectArrayList<>();
    /**
     * Linked set keeps impacts in arrival order for replay and compares them by identity, so two
     * equal impacts stay separate entries.
     */
    private final ReferenceLinkedOpenHashSet<DeferredImpact> impacts = new ReferenceLinkedOpenHashSet<>();
    /**
     * Copy of impacts that replay walks; every change to impacts sets it to null so the next pass
     * takes a fresh copy.
     */
    private @Nullable ObjectList<DeferredImpact> replaySnapshot;
    private final ObjectArrayList<DomainChunkState> chunks = new ObjectArrayList<>();
    private final ObjectArrayList<DeferredBlockEvent> blockEvents = new ObjectArrayList<>();
    private final Object2LongOpenHashMap<UUID> cooldowns = new Object2LongOpenHashMap<>();
    /**
     * Derived lookup from dimension to packed chunk position to the domains covering that chunk;
     * overlapping domains share a chunk's list.
     */
    private final Object2ObjectOpenHashMap<ResourceKey<Level>, Long2ObjectOpenHashMap<ObjectList<StasisDomain>>> index = new Object2ObjectOpenHashMap<>();
    /**
     * Loaded chunks whose pending ticks were already drained, so captureChunks does each chunk
     * only once while it stays loaded and frozen.
     */
    private final ReferenceOpenHashSet<LevelChunk> capturedChunks = new ReferenceOpenHashSet<>();
    /**
     * Above zero while resumeChunks reschedules held ticks, so pause lets those ticks through
     * instead of capturing them again.
     */
    private int replaying;
    /**
     * Starts true so the first tick pushes visuals.
     */
    private boolean visualsDirty = true;

    public static StasisDomainSavedData get(MinecraftServer server) {
        StasisDomainSavedData value = SERVERS.get(server);
        if (value == null) {
            value = server.overworld().getDataStorage().computeIfAbsent(FACTORY, NAME);
            SERVERS.put(server, value);
        }
        return value;
    }

    public static void release(MinecraftServer server) {
        SERVERS.remove(server);
        TICK_LEVELS.values().removeIf(level -> level.getServer() == server);
    }

    /**
     * Returns false, letting the tick run normally, for tick containers not yet registered by
     * tick.
     */
    public static <T> boolean pause(LevelTicks<T> ticks, ScheduledTick<T> tick) {
        ServerLevel level = TICK_LEVELS.get(ticks);
        return level != null && get(level.getServer()).pause(level, tick);
    }

    public ObjectList<StasisDomain> domains() {
        return domains;
    }

    /**
     * Returns null when no domain covers the chunk; reindex only creates a list when it adds a
     * domain, so a returned list is never empty.
     */
    public @Nullable ObjectList<StasisDomain> at(ResourceKey<Level> level, long chunk) {
        Long2ObjectOpenHashMap<ObjectList<StasisDomain>> world = index.get(level);
        return world == null ? null : world.get(chunk);
    }

    public boolean frozen(Level level, long chunk) {
        return at(level.dimension(), chunk) != null;
    }

    /**
     * Cooldowns hold an absolute game time; a missing owner reads as 0 and gives 0. Example:
     * stored 5000 at time 4200 gives 800 ticks.
     */
    public int cooldown(MinecraftServer server, UUID owner) {
        return (int) Math.max(0L, cooldowns.getLong(owner) - server.overworld().getGameTime());
    }

    /**
     * Reports the first domain found for the owner, or 0 if there is none.
     */
    public int remaining(MinecraftServer server, UUID owner) {
        for (StasisDomain domain : domains) {
            if (domain.owner().equals(owner)) return (int) Math.max(0L, domain.expires() - server.overworld().getGameTime());
        }
        return 0;
    }

    /**
     * If the player already owns a domain, ending it is the whole action and starts the cooldown;
     * no new domain is made in that call.
     */
    public void toggle(ServerPlayer player) {
        for (StasisDomain domain : domains) {
            if (domain.owner().equals(player.getUUID())) {
                end(player.serverLevel().getServer(), domain);
                return;
            }
        }
        MinecraftServer server = player.serverLevel().getServer();
        ItemStack platform = EquippedWeaponPlatform.find(player);
        if (platform.isEmpty() || cooldown(server, player.getUUID()) > 0) return;
        // Slot 8 of the platform holds the research chip
        ItemStack chip = new WeaponPlatformInventory(platform).getStackInSlot(8);
        ObjectList<ResourceLocation> research = ItemResearchUpgrades.of(chip).ids();
        if (!research.contains(PlatformAbility.DOMAIN.research)) return;
        TerminalConnection connection = TerminalQuantumAccess.resolve(player);
        if (connection == null) return;
        PlatformAbilitySettings settings = platform.getOrDefault(DEDataComponents.PLATFORM_ABILITIES, PlatformAbilitySettings.DEFAULT);
        // Example: settings asking for 5 without the EXPANSION research still give size 3.
        int size = settings.domainChunks() == 5 && research.contains(EXPANSION) ? 5 : 3;
        // Centered on the player's current chunk, lasting 1200 ticks from now.
        StasisDomain domain = new StasisDomain(player.getUUID(), player.level().dimension(), player.chunkPosition().x,
                player.chunkPosition().z, player.getY(), size, server.overworld().getGameTime() + 1_200L);
        // The domain is added only inside the payment callback, so a failed payment leaves no
        // state behind.
        NetworkShotPayment.pay(platform, connection, 64_800, GunAmmunition.DATA_FLOW, 1_000L, true, ammo -> {
            domains.add(domain);
            reindex();
            captureChunks(server);
            visualsDirty = true;
            setDirty();
        });
    }

    /**
     * Registers every level's tick containers first so the static pause works for levels loaded
     * after startup.
     */
    public void tick(MinecraftServer server) {
        for (ServerLevel level : server.getAllLevels()) {
            TICK_LEVELS.put(level.getBlockTicks(), level);
            TICK_LEVELS.put(level.getFluidTicks(), level);
        }
        long now = server.overworld().getGameTime();
        // Expired cooldowns are dropped here; cooldown would read them as 0 anyway.
        if (cooldowns.object2LongEntrySet().removeIf(entry -> entry.getLongValue() <= now)) setDirty();
        // Iterates a copy because end removes from domains.
        for (StasisDomain domain : new ObjectArrayList<>(domains)) {
            ServerPlayer player = server.getPlayerList().getPlayer(domain.owner());
            // A domain ends when its owner is offline, dead, in another dimension or without a
            // platform, or when its time is up.
            if (player == null || !player.isAlive() || player.level().dimension() != domain.dimension() || EquippedWeaponPlatform.find(player).isEmpty() || now >= domain.expires()) {
                end(server, domain);
                continue;
            }
            ItemStack platform = EquippedWeaponPlatform.find(player);
            ItemStack chip = new WeaponPlatformInventory(platform).getStackInSlot(8);
            if (!ItemResearchUpgrades.of(chip).ids().contains(PlatformAbility.DOMAIN.research)) {
                end(server, domain);
                continue;
            }
            TerminalConnection connection = TerminalQuantumAccess.resolve(player);
            // Upkeep is paid every tick; the domain ends when it cannot be paid
            if (connection == null || NetworkShotPayment.pay(platform, connection, 64_800,
                    GunAmmunition.DATA_FLOW, 1_000L, true, ammo -> setDirty()) == null) end(server, domain);
        }
        // Capture runs after the ends above so chunks just released are not drained again, and
        // before resume so freshly released chunks get their ticks back in the same tick.
        captureChunks(server);
        resumeChunks(server);
        resumeBlockEvents(server);
        replay(server);
        // Visuals are pushed right after any change and at least every 20 ticks.
        if (visualsDirty || now % 20L == 0L) {
            DomainRpc.push(server, domains);
            visualsDirty = false;
        }
    }

    public void endOwner(MinecraftServer server, UUID owner) {
        for (StasisDomain domain : new ObjectArrayList<>(domains)) if (domain.owner().equals(owner)) end(server, domain);
    }

    /**
     * Ending starts a 4000 tick cooldown for the owner.
     */
    private void end(MinecraftServer server, StasisDomain domain) {
        domains.remove(domain);
        cooldowns.put(domain.owner(), server.overworld().getGameTime() + 4_000L);
        reindex();
        // Chunks no longer under any domain leave capturedChunks so they are drained again if a
        // later domain freezes them.
        capturedChunks.removeIf(chunk -> !frozen(chunk.getLevel(), chunk.getPos().toLong()));
        visualsDirty = true;
        setDirty();
    }

    /**
     * Stores the target's DOMAIN_LIFE value; replay drops the impact if the value differs by the
     * time it runs.
     */
    public void defer(Entity target, DeferredImpact.Payload payload) {
        impacts.add(new DeferredImpact(target.getUUID(), target.getData(DEAttachments.DOMAIN_LIFE), target.level().dimension(), payload));
        replaySnapshot = null;
        setDirty();
    }

    public boolean replaying() {
        return replaying > 0;
    }

    /**
     * Impacts run in arrival order. Once an impact for a subject must wait, later impacts for that
     * subject wait too, so each subject's order holds. A target that is not loaded also waits,
     * while one that is loaded but dead or has a changed life value loses the impact.
     */
    private void replay(MinecraftServer server) {
        ObjectList<DeferredImpact> pending = replaySnapshot;
        if (pending == null) pending = replaySnapshot = new ObjectArrayList<>(impacts);
        ObjectOpenHashSet<UUID> waiting = new ObjectOpenHashSet<>();
        for (DeferredImpact impact : pending) {
            // Skips entries removed since the snapshot was taken, whether by discard or earlier in
            // this pass.
            if (!impacts.contains(impact)) continue;
            ServerLevel level = server.getLevel(impact.dimension());
            Entity target = level == null ? null : level.getEntity(impact.subject());
            if (target != null && (!target.isAlive() || !target.getData(DEAttachments.DOMAIN_LIFE).equals(impact.life()))) {
                impacts.remove(impact);
                replaySnapshot = null;
                setDirty();
                continue;
            }
            if (target == null || DomainStasis.frozen(target) || waiting.contains(impact.subject()) || !impact.payload().ready(level)) {
                waiting.add(impact.subject());
                continue;
            }
            // Removed before apply so an impact that throws, or that defers new ones, is not
            // replayed again; a failure is logged and the loop carries on.
            impacts.remove(impact);
            replaySnapshot = null;
            setDirty();
            try {
                impact.payload().apply(target, level);
            } catch (RuntimeException failure) {
                Data_Energistics.LOGGER.error("Deferred domain impact failed for {} in {}", impact.subject(), impact.dimension().location(), failure);
            }
        }
    }

    /**
     * Drops every impact queued for the subject.
     */
    public void discard(UUID subject) {
        if (impacts.removeIf(impact -> impact.subject().equals(subject))) {
            replaySnapshot = null;
            setDirty();
        }
    }

    /**
     * True while any queued impact for the target carries a Binary payload.
     */
    public boolean binaryReserved(Entity target) {
        for (DeferredImpact impact : impacts) {
            if (impact.subject().equals(target.getUUID()) && impact.payload() instanceof DeferredImpact.Binary) return true;
        }
        return false;
    }

    /**
     * True means the event is held. An equal event already queued is not stored twice.
     */
    public boolean pauseBlockEvent(ServerLevel level, BlockPos pos, Block block, int action, int parameter) {
        if (!frozen(level, ChunkPos.asLong(pos))) return false;
        DeferredBlockEvent event = new DeferredBlockEvent(level.dimension(), pos.immutable(), BuiltInRegistries.BLOCK.getKey(block), action, parameter);
        if (!blockEvents.contains(event)) {
            blockEvents.add(event);
            setDirty();
        }
        return true;
    }

    /**
     * A held event fires only once its chunk is unfrozen and loaded; the right shift by 4 turns
     * block coordinates into chunk coordinates.
     */
    private void resumeBlockEvents(MinecraftServer server) {
        for (ObjectListIterator<DeferredBlockEvent> events = blockEvents.iterator(); events.hasNext(); ) {
            DeferredBlockEvent event = events.next();
            ServerLevel level = server.getLevel(event.dimension());
            if (level == null || frozen(level, ChunkPos.asLong(event.position())) || !level.getChunkSource().hasChunk(event.position().getX() >> 4, event.position().getZ() >> 4)) {
                continue;
            }
            level.blockEvent(event.position(), BuiltInRegistries.BLOCK.get(event.block()), event.action(), event.parameter());
            events.remove();
            setDirty();
        }
    }

    /**
     * True means the tick is held and must not be scheduled. Its delay is stored as remaining
     * ticks, never negative: trigger 105 at time 100 stores 5. A tick already held at the same
     * position with the same type and kind is not added twice.
     */
    public <T> boolean pause(ServerLevel level, ScheduledTick<T> tick) {
        if (replaying() || !frozen(level, ChunkPos.asLong(tick.pos()))) return false;
        boolean fluid = tick.type() instanceof Fluid;
        ResourceLocation type = fluid ? BuiltInRegistries.FLUID.getKey((Fluid) tick.type()) : BuiltInRegistries.BLOCK.getKey((Block) tick.type());
        DomainChunkState state = chunkState(level, ChunkPos.asLong(tick.pos()));
        for (FrozenChunkTicks existing : state.ticks()) {
            if (existing.fluid() == fluid && existing.position().equals(tick.pos()) && existing.type().equals(type)) return true;
        }
        state.ticks().add(new FrozenChunkTicks(tick.pos(), type, fluid, Math.max(0L, tick.triggerTick() - level.getGameTime()),
                tick.priority().getValue(), tick.subTickOrder()));
        setDirty();
        return true;
    }

    /**
     * Linear search by dimension and chunk; a missing state is created and kept.
     */
    private DomainChunkState chunkState(ServerLevel level, long chunk) {
        for (DomainChunkState state : chunks) if (state.dimension() == level.dimension() && state.chunk() == chunk) return state;
        DomainChunkState state = new DomainChunkState(level.dimension(), chunk, new ObjectArrayList<>());
        chunks.add(state);
        return state;
    }

    // Moves the pending ticks of newly loaded frozen chunks into the saved state
    private void captureChunks(MinecraftServer server) {
        // getChunk with false never loads a chunk, and only fully loaded chunks are taken;
        // capturedChunks.add returning false skips chunks already drained.
        for (Object2ObjectMap.Entry<ResourceKey<Level>, Long2ObjectOpenHashMap<ObjectList<StasisDomain>>> world : index.object2ObjectEntrySet()) {
            ServerLevel level = server.getLevel(world.getKey());
            if (level == null) continue;
            for (long packed : world.getValue().keySet()) {
                ChunkPos pos = new ChunkPos(packed);
                ChunkAccess access = level.getChunkSource().getChunk(pos.x, pos.z, ChunkStatus.FULL, false);
                if (!(access instanceof LevelChunk chunk) || !capturedChunks.add(chunk)) continue;
                LevelChunkTicks<Block> blockTicks = (LevelChunkTicks<Block>) chunk.getBlockTicks();
                LevelChunkTicks<Fluid> fluidTicks = (LevelChunkTicks<Fluid>) chunk.getFluidTicks();
                // Each pending tick is copied into the saved state through pause, then the chunk's
                // own queues are cleared so they cannot fire while frozen.
                blockTicks.getAll().forEach(tick -> pause(level, tick));
                fluidTicks.getAll().forEach(tick -> pause(level, tick));
                blockTicks.removeIf(tick -> true);
                fluidTicks.removeIf(tick -> true);
            }
        }
    }

    /**
     * Forgetting an unloaded chunk lets it be drained again when it reloads still frozen.
     */
    public void unload(LevelChunk chunk) {
        capturedChunks.remove(chunk);
    }

    /**
     * States of chunks that are unfrozen and loaded are rescheduled and then removed; the
     * try/finally keeps replaying balanced if scheduling throws.
     */
    private void resumeChunks(MinecraftServer server) {
        for (ObjectListIterator<DomainChunkState> states = chunks.iterator(); states.hasNext(); ) {
            DomainChunkState state = states.next();
            ServerLevel level = server.getLevel(state.dimension());
            if (level == null || frozen(level, state.chunk())) continue;
            {
                ChunkPos pos = new ChunkPos(state.chunk());
                if (!level.getChunkSource().hasChunk(pos.x, pos.z)) continue;
            }
            replaying++;
            try {
                for (FrozenChunkTicks tick : state.ticks()) {
                    // Example: a stored delay of 5 at game time 200 schedules the tick for 205.
                    long at = level.getGameTime() + tick.delay();
                    TickPriority priority = TickPriority.byValue(tick.priority());
                    if (tick.fluid()) {
                        level.getFluidTicks().schedule(new ScheduledTick<>(BuiltInRegistries.FLUID.get(tick.type()), tick.position(), at, priority, tick.order()));
                    } else {
                        level.getBlockTicks().schedule(new ScheduledTick<>(BuiltInRegistries.BLOCK.get(tick.type()), tick.position(), at, priority, tick.order()));
                    }
                }
            } finally {
                replaying--;
            }
            states.remove();
            setDirty();
        }
    }

    /**
     * Covers a square of size chunks per side around the center; size 3 gives x-1 to x+1, and size
     * 5 gives x-2 to x+2.
     */
    private void reindex() {
        index.clear();
        for (StasisDomain domain : domains) {
            Long2ObjectOpenHashMap<ObjectList<StasisDomain>> world = index.computeIfAbsent(domain.dimension(), ignored -> new Long2ObjectOpenHashMap<>());
            for (int x = domain.x() - domain.size() / 2; x <= domain.x() + domain.size() / 2; x++) {
                for (int z = domain.z() - domain.size() / 2; z <= domain.z() + domain.size() / 2; z++) {
                    world.computeIfAbsent(ChunkPos.asLong(x, z), ignored -> new ObjectArrayList<>()).add(domain);
                }
            }
        }
    }

    private static StasisDomainSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        // A malformed tag throws instead of yielding partial data.
        return CODEC.parse(NbtOps.INSTANCE, tag).getOrThrow();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Ignores the passed tag and returns a newly encoded one.
        return (CompoundTag) CODEC.encodeStart(NbtOps.INSTANCE, this).getOrThrow();
    }
}
