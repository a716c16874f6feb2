/*
 * Holds a commanding player's friendly-fire setting and research team ids, and answers the
 * targeting questions for that player's guns. It decides whether an entity may be attacked,
 * whether it fits a category mask, which one the player is looking at, and whether a line is free
 * of blocking blocks. canAttack is the filter that aimed uses and that callers pass to ray hit
 * collection.
 */
package com.cyledex.data_energistics.common.weapon.platform.combat;

import com.cyledex.data_energistics.common.research.team.ResearchTeams;

import it.unimi.dsi.fastutil.objects.ObjectSet;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Immutable owner, permission, and team state for gun combat.
 *
 * @param owner player commanding the guns
 * @param protectFriendlies friendly filtering mode
 * @param teams resolved owner team subjects
 */
public record GunTargeting(ServerPlayer owner, boolean protectFriendlies, ObjectSet<UUID> teams) {
	public static final int FIRE_CONTROL_RADIUS = 160;
	/**
	 * Squared radii let callers compare against distanceToSqr without a square root: 160 gives
	 * 25600 and 1024 gives 1048576.
	 */
	public static final int FIRE_CONTROL_RADIUS_SQUARED = FIRE_CONTROL_RADIUS * FIRE_CONTROL_RADIUS;
	public static final int RADAR_RADIUS = 1024;
	public static final int RADAR_RADIUS_SQUARED = RADAR_RADIUS * RADAR_RADIUS;

	/**
	 * Resolves the owner's research team ids once, so allied checks only need to look up the
	 * target's ids.
	 */
	public GunTargeting(ServerPlayer owner, boolean protectFriendlies) {
		this(owner, protectFriendlies, ResearchTeams.subjectIds(owner));
	}

	public boolean allied(Player target) {
		if (target == owner || owner.isAlliedTo(target))
			return true;
		if (!(target instanceof ServerPlayer player))
			return false;
		// A player counts as an ally when they share at least one research team id with the owner.
		for (UUID team : ResearchTeams.subjectIds(player))
			if (teams.contains(team))
				return true;
		return false;
	}

	public boolean canAttack(LivingEntity target) {
		if (!target.isAlive() || target == owner || target.level() != owner.level())
			return false;
		if (target instanceof ServerPlayer player && (player.isCreative() || player.isSpectator() ||
				player.hasPermissions(2) || !owner.server.isPvpAllowed() || !owner.canHarmPlayer(player)))
			return false;
		// With protection off, anything that passed the checks above is attackable; with it on,
		// allied players and tamed animals owned by the owner are spared.
		return !protectFriendlies || !(target instanceof Player player && allied(player)) &&
				!(target instanceof TamableAnimal animal && owner.getUUID().equals(animal.getOwnerUUID()));
	}

	// Category bits: 1 players, 2 hostiles, 4 creatures, 8 neutrals, 16 everything else
	public boolean matches(LivingEntity target, int mask) {
		// The order settles overlaps: a mob that is both neutral and an enemy gets 8, not 2, and a
		// mask of 6 selects hostiles and creatures.
		int category = target instanceof Player ? 1 :
				target instanceof NeutralMob ? 8 :
						target instanceof Enemy ? 2 :
								target.getType().getCategory() == MobCategory.CREATURE ||
										target.getType().getCategory() == MobCategory.WATER_CREATURE ?
										4 : 16;
		return (mask & category) != 0;
	}

	public @Nullable LivingEntity aimed(Iterable<LivingEntity> candidates) {
		Vec3 from = owner.getEyePosition();
		Vec3 direction = owner.getViewVector(1.0F);
		double closest = Double.POSITIVE_INFINITY;
		LivingEntity aimed = null;
		for (LivingEntity candidate : candidates) {
			if (!canAttack(candidate))
				continue;
			AABB bounds = candidate.getBoundingBox();
			double projection = bounds.getCenter().subtract(from).dot(direction);
			if (projection < 0.0)
				continue;
			// Candidates behind the eye are skipped. The look ray is cut at the projection plus
			// the box size so it reaches past the centre, and each box is widened by 0.2 so near
			// misses still count. The candidate whose entry point is nearest the eye wins.
			var hit = bounds.inflate(0.2).clip(from, from.add(direction.scale(projection + bounds.getSize())));
			if (hit.isEmpty())
				continue;
			double distance = hit.get().distanceToSqr(from);
			if (distance < closest) {
				closest = distance;
				aimed = candidate;
			}
		}
		return aimed;
	}

	public boolean visible(Vec3 origin, Vec3 destination) {
		return GunRayTrace.clip(owner.level(), owner, origin, destination).getType() == HitResult.Type.MISS;
	}
}
