/*
 * Tracks one player's ore survey while the prospecting ability is active and sends only what
 * changed. On the first active tick, every 100 ticks, or when filters or radius change, it
 * rebuilds the set of sections in loaded chunks around the player, queues them, and marks sections
 * that left the area as removed. Each tick it polls up to 512 queued sections from
 * OreSectionCache, requeues those not yet scanned, and sends at most 16 changed sections with any
 * removals in one OreSurveyDelta.
 */
package com.cyledex.data_energistics.common.weapon.platform.prospecting;

import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.weapon.platform.model.PlatformAbility;
import com.cyledex.data_energistics.common.weapon.platform.network.PlatformRpc;
import com.cyledex.data_energistics.common.weapon.platform.runtime.PlatformRuntime;
import com.cyledex.data_energistics.common.weapon.platform.storage.PlatformAbilitySettings;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.core.SectionPos;

/** Loaded-chunk survey state; payloads are batched across ticks without loading chunks. */
public final class PlatformOreSurvey {
	/**
	 * Holds the last section sent per key, so a new scan equal to it is not sent again.
	 */
	private final Long2ObjectOpenHashMap<OreSection> sent = new Long2ObjectOpenHashMap<>();
	/**
	 * Kept in insertion order so sections are polled nearest ring first, while unready ones move
	 * to the back.
	 */
	private final LongLinkedOpenHashSet pending = new LongLinkedOpenHashSet();
	private final LongArrayList removed = new LongArrayList();
	private ProspectingFilters filters = ProspectingFilters.DEFAULT;
	private int radius;
	private long nextRefresh;
	private boolean running;
	private boolean reset;

	public void tick(PlatformRuntime runtime) {
		var player = runtime.player;
		if ((runtime.abilities.active & PlatformAbility.PROSPECTING.flag) == 0) {
			// Only the first inactive tick emits a reset.
			if (running) PlatformRpc.ores(player, new OreSurveyDelta(true, new ObjectArrayList<>(), new LongArrayList()));
			running = false;
			pending.clear();
			sent.clear();
			removed.clear();
			return;
		}
		long now = player.serverLevel().getServer().overworld().getGameTime();
		var newFilters = runtime.platform.getOrDefault(DEDataComponents.PLATFORM_PROSPECTING, ProspectingFilters.DEFAULT);
		int newRadius = runtime.platform.getOrDefault(DEDataComponents.PLATFORM_ABILITIES, PlatformAbilitySettings.DEFAULT).scanRadius();
		// Any change of filters or radius invalidates everything sent before and forces a reset.
		boolean clearChange = !filters.equals(newFilters) || radius != newRadius;
		if (!running || now >= nextRefresh || clearChange) {
			// reset stays set until the end of this tick, so this tick's delta tells the player to
			// start over.
			reset = !running || clearChange;
			if (reset) {
				pending.clear();
				sent.clear();
				removed.clear();
			}
			filters = newFilters;
			radius = newRadius;
			running = true;
			nextRefresh = now + 100L;
			int cx = player.chunkPosition().x, cz = player.chunkPosition().z;
			// Rounds the block radius up to whole chunks; for example, radius 40 gives (40 + 15) /
			// 16 = 3 rings.
			int rr = (radius + 15) / 16;
			var roster = new LongOpenHashSet();
			// Rings outward from the player's chunk so nearby sections are queued first.
			for (int ring = 0; ring <= rr; ring++) {
				for (int ox = -ring; ox <= ring; ox++) for (int oz = -ring; oz <= ring; oz++) {
					// Keeps only cells on this ring's square border that lie inside a circle of rr
					// + 1 chunks and are loaded; with rr 3, corner (3, 3) gives 18 > 16 and is
					// skipped.
					if (Math.max(Math.abs(ox), Math.abs(oz)) != ring || ox * ox + oz * oz > (rr + 1) * (rr + 1) || !player.serverLevel().getChunkSource().hasChunk(cx + ox, cz + oz)) continue;
					for (int y = player.level().getMinSection(); y < player.level().getMaxSection(); y++) {
						long key = SectionPos.asLong(cx + ox, y, cz + oz);
						pending.add(key);
						roster.add(key);
					}
				}
			}
			// Drops queued sections that fall outside the new area.
			pending.removeIf(key -> !roster.contains(key));
			var sentKeys = sent.keySet().iterator();
			while (sentKeys.hasNext()) {
				long key = sentKeys.nextLong();
				if (!roster.contains(key)) {
					removed.add(key);
					sentKeys.remove();
				}
			}
		}
		var deltas = new ObjectArrayList<OreSection>();
		// n is fixed before polling, so each queued key is polled at most once per tick even when
		// it is requeued.
		for (int i = 0, n = Math.min(pending.size(), 512); i < n && deltas.size() < 16; i++) {
			long key = pending.removeFirstLong();
			var scan = OreSectionCache.scan(player.serverLevel(), key, filters);
			if (scan == null) {
				pending.add(key);
				continue;
			}
			if (scan.positions().isEmpty()) {
				// A section that now holds no matches is reported as removed only if it had been
				// sent before.
				if (sent.remove(key) != null) removed.add(key);
			} else if (!scan.equals(sent.put(key, scan))) {
				deltas.add(scan);
			}
		}
		// removed is sent as a copy because the list is cleared right after.
		if (reset || !deltas.isEmpty() || !removed.isEmpty()) PlatformRpc.ores(player, new OreSurveyDelta(reset, deltas, new LongArrayList(removed)));
		reset = false;
		removed.clear();
	}
}
