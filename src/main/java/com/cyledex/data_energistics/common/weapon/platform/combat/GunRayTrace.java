package com.cyledex.data_energistics.common.weapon.platform.combat;

import com.cyledex.data_energistics.common.entity.projectile.cannon.WeaponDamage;

import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.Comparator;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Block-aware ray operations for gun projectiles.
 */
public final class GunRayTrace {
	private GunRayTrace() {
	}

	/**
	 * Clips against colliders only, matching obstruction rather than block selection.
	 * Unloaded chunks count as blocking.
	 *
	 * @param level current level
	 * @param source entity used as the collision context
	 * @param from start position
	 * @param to end position
	 * @return first blocking result or a miss at {@code to}
	 */
	public static BlockHitResult clip(Level level, Entity source, Vec3 from, Vec3 to) {
		ClipContext context = new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, source);
		// Points from the end back toward the start, which is the face a forward ray enters. It is
		// reported for unloaded-chunk stops and for misses.
		Direction direction = Direction.getNearest(from.x - to.x, from.y - to.y, from.z - to.z);
		return BlockGetter.traverseBlocks(from, to, context, (ray, position) -> {
			// The shift turns block coordinates into chunk coordinates and floors negatives, so x
			// = -1 gives chunk -1. Missing chunks stop the ray instead of being read through.
			if (!level.getChunkSource().hasChunk(position.getX() >> 4, position.getZ() >> 4)) {
				// The traversal reuses a mutable position, so the stored copy must be immutable.
				return new BlockHitResult(Vec3.atCenterOf(position), direction, position.immutable(), false);
			}
			var state = level.getBlockState(position);
			// A null result means this block's shape was not struck, and traversal moves to the
			// next block.
			return level.clipWithInteractionOverride(from, to, position, ray.getBlockShape(state, level, position), state);
		}, ray -> BlockHitResult.miss(to, direction, BlockPos.containing(to)));
	}

	/**
	 * Intersects a fixed-radius ray volume with living entities and merges multiple boxes per target.
	 *
	 * @param level level to search
	 * @param source entity excluded from entity queries
	 * @param from start ray position
	 * @param to end ray position
	 * @param radius entity-box inflation radius
	 * @param accepted owner-specific targeting predicate
	 * @return nearest-to-farthest hits
	 */
	public static ObjectList<Hit> collect(ServerLevel level, Entity source, Vec3 from, Vec3 to, double radius,
			Predicate<LivingEntity> accepted) {
		Object2ObjectOpenHashMap<LivingEntity, Vec3> intersections = new Object2ObjectOpenHashMap<>();
		// The search box covers the whole segment plus the radius, with one extra block of margin
		// for entities whose boxes reach into the ray.
		for (Entity candidate : level.getEntities(source, new AABB(from, to).inflate(radius + 1)))
			if (WeaponDamage.target(candidate) instanceof LivingEntity target && accepted.test(target)) {
				AABB bounds = candidate.getBoundingBox().inflate(radius);
				// A start inside the inflated box counts as a hit at the start itself. Otherwise
				// the entry point is used, or null when the segment misses the box.
				Vec3 point = bounds.contains(from) ? from : bounds.clip(from, to).orElse(null);
				// Several entities can resolve to the same target. Only the point nearest the
				// start is kept for each target.
				if (point != null)
					intersections.merge(target, point, (previous, next) -> from.distanceToSqr(previous) <=
							from.distanceToSqr(next) ? previous : next);
			}
		ObjectArrayList<Hit> hits = new ObjectArrayList<>(intersections.size());
		for (Object2ObjectMap.Entry<LivingEntity, Vec3> entry : intersections.object2ObjectEntrySet())
			hits.add(new Hit(entry.getKey(), entry.getValue()));
		// Sorted by squared distance from the start. The order of ties comes from the hash map and
		// is unspecified.
		hits.sort(Comparator.comparingDouble(hit -> from.distanceToSqr(hit.position())));
		return hits;
	}

	public record Hit(LivingEntity target, Vec3 position) {
	}
}
