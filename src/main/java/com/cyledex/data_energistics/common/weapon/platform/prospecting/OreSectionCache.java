/*
 * Scans loaded chunk sections for blocks matching a prospecting filter and caches the results per
 * level and per filter set. Callers ask through scan, which returns an entry younger than 100
 * ticks, or else queues the section and returns null. The server tick handler drains that shared
 * queue, doing at most 64 block-by-block scans per tick, and every 100 ticks it evicts caches
 * unused for more than 600 ticks. Block changes, chunk unloads, tag reloads and server stop drop
 * cached data so that later calls rescan.
 */
package com.cyledex.data_energistics.common.weapon.platform.prospecting;

import com.cyledex.data_energistics.Data_Energistics;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayFIFOQueue;
import it.unimi.dsi.fastutil.objects.Reference2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ReferenceOpenHashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jspecify.annotations.Nullable;

/** Per-level, per-filter section cache; palette checks skip sections without matching blocks. */
public final class OreSectionCache {
	/**
	 * Keyed by level identity, then by filter equality, so players in one level with equal filters
	 * share one WorldCache.
	 */
	private static final Reference2ObjectOpenHashMap<ServerLevel, Object2ObjectOpenHashMap<ProspectingFilters, WorldCache>> WORLDS = new Reference2ObjectOpenHashMap<>();
	/**
	 * Requests from every level and filter set wait in this single queue in arrival order.
	 */
	private static final ObjectArrayFIFOQueue<SectionRequest> PENDING = new ObjectArrayFIFOQueue<>();

	/** Returns null until a fresh scan of the section is available; missing sections are queued for scanning. */
	@Nullable
	public static OreSection scan(ServerLevel level, long section, ProspectingFilters filters) {
		// The overworld clock is used so that ages compare on one timeline in every dimension.
		long now = level.getServer().overworld().getGameTime();
		var worlds = WORLDS.computeIfAbsent(level, ignored -> new Object2ObjectOpenHashMap<>());
		var cache = worlds.computeIfAbsent(filters, ignored -> new WorldCache(level, filters));
		cache.lastUsed = now;
		var entry = cache.sections.get(section);
		// An entry stored at time 200 is returned for now 200 through 299; at 300 it is stale, a
		// rescan is queued and null is returned.
		if (entry != null && now - entry.at() < 100L) return entry.value();
		// The requested set keeps a section from being queued again while a request for it is
		// still outstanding.
		if (cache.requested.add(section)) PENDING.enqueue(new SectionRequest(level, cache, section));
		return null;
	}

	@SubscribeEvent
	public void tick(ServerTickEvent.Post event) {
		long now = event.getServer().overworld().getGameTime();
		// When a cache is marked inactive, requests still queued for it are skipped in the loop
		// below.
		if (now % 100L == 0L) {
			for (var worlds : WORLDS.values()) {
				var caches = worlds.values().iterator();
				while (caches.hasNext()) {
					var cache = caches.next();
					if (now - cache.lastUsed > 600L) {
						cache.active = false;
						caches.remove();
					}
				}
			}
		}
		int completed = 0;
		// Each tick dequeues at most 1024 requests and stops after 64 sections that needed a full
		// block loop; skipped requests, missing chunks and palette misses only count as visits.
		for (int visited = 0; visited < 1024 && completed < 64 && !PENDING.isEmpty(); visited++) {
			var request = PENDING.dequeue();
			ServerLevel level = request.level;
			var cache = request.cache;
			// The request is dropped if its cache was evicted or its key was cleared from
			// requested, for example by a chunk unload.
			if (!cache.active || !cache.requested.remove(request.section)) continue;
			try {
				var pos = SectionPos.of(request.section);
				// Passing false means the chunk is never loaded or generated here; a chunk not
				// loaded at full status yields null.
				var chunk = level.getChunkSource().getChunk(pos.x(), pos.z(), ChunkStatus.FULL, false);
				if (chunk == null) {
					// Removing the old entry makes the next scan call queue the section again
					// instead of returning outdated data.
					cache.sections.remove(request.section);
					continue;
				}
				var data = chunk.getSection(level.getSectionIndexFromSectionY(pos.y()));
				var positions = new IntArrayList();
				var states = new IntArrayList();
				// When the palette check says no state can match, the 4096-block loop is skipped
				// and an empty result is stored.
				if (data.maybeHas(state -> cache.blocks.contains(state.getBlock()))) {
					completed++;
					for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) {
						var state = data.getBlockState(x, y, z);
						if (cache.blocks.contains(state.getBlock())) {
							// For example, x 3, y 5 and z 2 pack to 3 | 32 | 1280 = 1315.
							positions.add(x | z << 4 | y << 8);
							states.add(Block.getId(state));
						}
					}
				}
				// Empty results are cached too, so scan can report that a section holds nothing.
				cache.sections.put(request.section, new Entry(now, new OreSection(request.section, positions, states)));
			} catch (RuntimeException e) {
				// The key was already taken out of requested, so a later scan call can queue the
				// section again.
				Data_Energistics.LOGGER.error("Ore section scan failed at {} in {}", SectionPos.of(request.section), level.dimension().location(), e);
			}
		}
	}

	/**
	 * Drops the section holding pos from every filter cache of the level, so the next scan call
	 * rescans it.
	 */
	public static void changed(Level level, BlockPos pos) {
		var worlds = WORLDS.get(level);
		if (worlds == null) return;
		for (var cache : worlds.values()) cache.sections.remove(SectionPos.of(pos).asLong());
	}

	@SubscribeEvent
	public void tagsUpdated(TagsUpdatedEvent event) {
		// Only a server data reload clears state, because each WorldCache resolved its block set
		// from tags when it was built.
		if (event.getUpdateCause() != TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD) return;
		WORLDS.clear();
		PENDING.clear();
	}

	@SubscribeEvent
	public void stopped(ServerStoppedEvent event) {
		// Clears all static state so that no level references are held once the server has
		// stopped.
		WORLDS.clear();
		PENDING.clear();
	}

	@SubscribeEvent
	public void unload(ChunkEvent.Unload event) {
		var worlds = WORLDS.get(event.getLevel());
		if (worlds == null) return;
		var pos = event.getChunk().getPos();
		for (var cache : worlds.values()) {
			// Sections of the unloaded chunk are dropped at every height, and clearing requested
			// makes their queued requests get skipped.
			cache.sections.keySet().removeIf(key -> SectionPos.x(key) == pos.x && SectionPos.z(key) == pos.z);
			cache.requested.removeIf(key -> SectionPos.x(key) == pos.x && SectionPos.z(key) == pos.z);
		}
	}

	/**
	 * One cache per level and filter set; blocks holds the blocks resolved from the filter rows at
	 * construction, and active turns false on eviction.
	 */
	private static final class WorldCache {
		private final Long2ObjectOpenHashMap<Entry> sections = new Long2ObjectOpenHashMap<>();
		private final LongOpenHashSet requested = new LongOpenHashSet();
		private final ReferenceOpenHashSet<Block> blocks = new ReferenceOpenHashSet<>();
		private long lastUsed;
		private boolean active = true;

		private WorldCache(ServerLevel level, ProspectingFilters filters) {
			var registry = level.registryAccess().registryOrThrow(Registries.BLOCK);
			for (var entry : filters.entries()) {
				entry.block().flatMap(registry::getOptional).ifPresent(blocks::add);
				// A tag row adds every block in the tag, while an unknown block ID or tag adds
				// nothing.
				entry.tag().flatMap(id -> registry.getTag(TagKey.create(Registries.BLOCK, id))).ifPresent(holders -> holders.forEach(h -> blocks.add(h.value())));
			}
		}
	}

	private record SectionRequest(ServerLevel level, WorldCache cache, long section) {}
	private record Entry(long at, OreSection value) {}
}
