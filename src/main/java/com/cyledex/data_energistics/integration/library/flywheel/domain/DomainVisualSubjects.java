/*
 * Tracks which entity or block entity each Flywheel visual draws, and holds Create block entity
 * instances still while their block sits in a stasis domain. add, remove and clear maintain the
 * visual-to-subject map. frame runs for the level the client is showing: it first restores and
 * drops snapshots whose block entity has thawed or whose visual is gone, then snapshots the
 * instances of newly frozen block entity visuals. frozen answers the same stasis question for any
 * registered visual. GPU_FRAMES, unlike SUBJECTS, is not a concurrent map.
 */
package com.cyledex.data_energistics.integration.library.flywheel.domain;

import com.cyledex.data_energistics.common.weapon.platform.domain.DomainStasis;
import com.cyledex.data_energistics.integration.MOD;
import com.cyledex.data_energistics.integration.technology.create.domain.CreateFrozenInstance;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.visual.BlockEntityVisual;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectIterator;
import it.unimi.dsi.fastutil.objects.Reference2ObjectMap;
import it.unimi.dsi.fastutil.objects.Reference2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ReferenceOpenHashSet;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class DomainVisualSubjects {
	/**
	 * Values are only Entity or BlockEntity, because add filters out other subjects.
	 */
	private static final ConcurrentHashMap<Object, Object> SUBJECTS = new ConcurrentHashMap<>();
	/**
	 * Holds, per block entity visual and keyed by reference, the instance snapshots taken when its
	 * block entity froze.
	 */
	private static final Reference2ObjectOpenHashMap<Object, ObjectArrayList<CreateFrozenInstance>> GPU_FRAMES = new Reference2ObjectOpenHashMap<>();

	private DomainVisualSubjects() {
	}

	/**
	 * Other subject types are ignored, so such visuals are never reported frozen.
	 */
	public static void add(Object visual, Object subject) {
		if (subject instanceof Entity || subject instanceof BlockEntity) SUBJECTS.put(visual, subject);
	}

	/**
	 * Leaves any snapshot in GPU_FRAMES, and the next frame drops it without restoring it.
	 */
	public static void remove(Object visual) {
		SUBJECTS.remove(visual);
	}

	public static void frame(ClientLevel level, float gameTime) {
		Minecraft minecraft = Minecraft.getInstance();
		// Skips levels other than the one the client shows; when Create is absent, no snapshots
		// are taken or restored.
		if (level != minecraft.level || !MOD.CREATE.isLoaded()) return;
		ObjectIterator<Reference2ObjectMap.Entry<Object, ObjectArrayList<CreateFrozenInstance>>> iterator = GPU_FRAMES.reference2ObjectEntrySet().iterator();
		while (iterator.hasNext()) {
			Reference2ObjectMap.Entry<Object, ObjectArrayList<CreateFrozenInstance>> entry = iterator.next();
			Object subject = SUBJECTS.get(entry.getKey());
			// The visual was removed, so its snapshots are dropped without being restored.
			if (subject == null) iterator.remove();
			else if (subject instanceof BlockEntity blockEntity && blockEntity.getLevel() == level && !DomainStasis.frozen(level, blockEntity.getBlockPos())) {
				// The block entity left stasis in this level, so each instance is put back at
				// gameTime. Removing the entry lets a later freeze capture it again.
				entry.getValue().forEach(instance -> instance.restore(gameTime));
				iterator.remove();
			}
		}
		SUBJECTS.forEach((visual, subject) -> {
			// Snapshots only block entity visuals in this level that are frozen and have no
			// snapshot yet, so each freeze captures once.
			if (!(subject instanceof BlockEntity blockEntity) || blockEntity.getLevel() != level || !(visual instanceof BlockEntityVisual<?>) || GPU_FRAMES.containsKey(visual) || !DomainStasis.frozen(level, blockEntity.getBlockPos())) return;
			ObjectArrayList<CreateFrozenInstance> frames = new ObjectArrayList<>();
			// seen stops an instance reported twice from being captured twice; null instances and
			// failed captures are skipped.
			ReferenceOpenHashSet<Instance> seen = new ReferenceOpenHashSet<>();
			((BlockEntityVisual<?>) visual).collectCrumblingInstances(instance -> {
				if (instance != null && seen.add(instance)) {
					CreateFrozenInstance frame = CreateFrozenInstance.capture(instance, gameTime);
					if (frame != null) frames.add(frame);
				}
			});
			// Stored even when empty, which still marks the visual as captured until it thaws.
			GPU_FRAMES.put(visual, frames);
		});
	}

	/**
	 * A visual with no subject, or a block entity without a level, counts as not frozen.
	 */
	public static boolean frozen(Object visual) {
		Object subject = SUBJECTS.get(visual);
		if (subject instanceof Entity entity) return DomainStasis.frozen(entity);
		return subject instanceof BlockEntity blockEntity && blockEntity.getLevel() != null && DomainStasis.frozen(blockEntity.getLevel(), blockEntity.getBlockPos());
	}

	/**
	 * Drops snapshots without restoring them.
	 */
	public static void clear() {
		SUBJECTS.clear();
		GPU_FRAMES.clear();
	}
}
