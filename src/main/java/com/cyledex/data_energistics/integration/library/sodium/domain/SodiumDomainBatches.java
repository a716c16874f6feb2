/*
 * Splits Sodium multi-draw batches by stasis domain so that chunks inside a domain draw through
 * DomainRenderCache. For each batch, begin clears the recorded marks, section records which chunk
 * the next commands belong to, and draw resolves the marks into ranges. Each range's pointer,
 * count and base vertex entries are copied into a per-batch scratch batch, which is drawn either
 * plainly or through the cache. delete frees the scratch batch and forgets the state.
 */
package com.cyledex.data_energistics.integration.library.sodium.domain;

import com.cyledex.data_energistics.client.render.domain.DomainRenderCache;
import com.cyledex.data_energistics.client.weapon.platform.DomainClientState;
import com.cyledex.data_energistics.common.weapon.platform.domain.StasisDomain;

import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.Reference2ObjectOpenHashMap;

import java.util.function.Consumer;

import net.caffeinemc.mods.sodium.client.gl.device.MultiDrawBatch;
import net.minecraft.client.Minecraft;
import net.minecraft.world.level.ChunkPos;

import org.jspecify.annotations.Nullable;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.system.Pointer;

public final class SodiumDomainBatches {
	/**
	 * Keyed by batch reference. An entry appears only on the first section call, so begin and draw
	 * change nothing for a batch never sectioned.
	 */
	private static final Reference2ObjectOpenHashMap<MultiDrawBatch, @Nullable Batch> BATCHES = new Reference2ObjectOpenHashMap<>();

	private SodiumDomainBatches() {
	}

	public static void begin(MultiDrawBatch batch) {
		Batch state = BATCHES.get(batch);
		// Only the marks are reset; the scratch batch is kept for reuse.
		if (state != null) state.ranges.clear();
	}

	public static void section(MultiDrawBatch batch, int x, int z) {
		Batch state = BATCHES.get(batch);
		if (state == null) {
			state = new Batch();
			BATCHES.put(batch, state);
		}
		// batch.size is the number of commands already queued, which is where this chunk's
		// commands will start.
		state.ranges.section(batch.size, ChunkPos.asLong(x, z));
	}

	public static void draw(MultiDrawBatch batch, Consumer<MultiDrawBatch> draw) {
		Batch state = BATCHES.get(batch);
		// Draws unchanged when nothing was recorded or no domains exist.
		if (state == null || DomainClientState.domains.isEmpty()) {
			draw.accept(batch);
			return;
		}
		ObjectList<DomainDrawRanges.Range> ranges = state.ranges.resolve(batch.size, SodiumDomainBatches::domain);
		// No range lies in a domain, so the whole batch is drawn in one call.
		if (ranges.stream().noneMatch(range -> range.domain() != null)) {
			draw.accept(batch);
			return;
		}
		// Sized to the whole batch so any range fits.
		MultiDrawBatch scratch = state.scratch(batch.size);
		for (DomainDrawRanges.Range range : ranges) {
			scratch.size = range.count();
			// Element pointers are pointer-sized, while counts and base vertices are 4-byte ints.
			// For example, a range with start 3 and count 2 on a 64-bit build copies 16 pointer
			// bytes from offset 24.
			MemoryUtil.memCopy(batch.pElementPointer + (long) range.start() * Pointer.POINTER_SIZE, scratch.pElementPointer, (long) range.count() * Pointer.POINTER_SIZE);
			MemoryUtil.memCopy(batch.pElementCount + (long) range.start() * Integer.BYTES, scratch.pElementCount, (long) range.count() * Integer.BYTES);
			MemoryUtil.memCopy(batch.pBaseVertex + (long) range.start() * Integer.BYTES, scratch.pBaseVertex, (long) range.count() * Integer.BYTES);
			if (range.domain() == null) {
				draw.accept(scratch);
				continue;
			}
			// The scratch batch is drawn inside the cache's chunk callback, keyed by the first
			// chunk of the range.
			DomainRenderCache.chunk(range.chunk(), range.domain(), () -> draw.accept(scratch));
		}
	}

	/**
	 * Finds the domain covering this chunk in the current client level and passes it through
	 * retainChunk. resolve compares that returned value with Objects.equals.
	 */
	private static @Nullable StasisDomain domain(long key) {
		StasisDomain domain = DomainClientState.covering(Minecraft.getInstance().level, key, null);
		if (domain == null) return null;
		return DomainRenderCache.retainChunk(key, domain);
	}

	/**
	 * Forgets the batch and frees its native scratch batch if one was made.
	 */
	public static void delete(MultiDrawBatch batch) {
		Batch state = BATCHES.remove(batch);
		if (state == null || state.scratch == null) return;
		state.scratch.delete();
	}

	private static final class Batch {
		private final DomainDrawRanges ranges = new DomainDrawRanges();
		private @Nullable MultiDrawBatch scratch;
		private int capacity;

		/**
		 * Only grows: when minimum exceeds capacity, the old batch is deleted and a new one is
		 * made; otherwise a larger batch is reused.
		 */
		private MultiDrawBatch scratch(int minimum) {
			MultiDrawBatch batch = this.scratch;
			if (batch != null && capacity >= minimum) return batch;
			if (batch != null) batch.delete();
			batch = new MultiDrawBatch(minimum);
			scratch = batch;
			capacity = minimum;
			return batch;
		}
	}
}
