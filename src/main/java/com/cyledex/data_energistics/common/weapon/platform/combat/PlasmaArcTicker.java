/*
 * Runs after each server level's tick, on every fifth game tick, to link plasma balls that share a
 * living player owner with damaging arcs. Balls within 6 blocks of each other with a clear block
 * line are paired. The shortest pairs are kept first, as long as no ball goes over two arcs, and
 * each kept arc draws a trail and damages attackable entities along it. A cooldown map keyed by
 * owner and victim is shared by all levels and cleared when the server stops.
 */
package com.cyledex.data_energistics.common.weapon.platform.combat;

import com.cyledex.data_energistics.common.entity.projectile.cannon.WeaponDamage;
import com.cyledex.data_energistics.common.weapon.platform.model.GunForm;
import com.cyledex.data_energistics.common.weapon.platform.projectile.FloatingGunProjectile;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Comparator;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Server scheduler for plasma field arcs; each ball joins at most two arcs.
 */
public final class PlasmaArcTicker {
	private final Object2LongOpenHashMap<ArcVictim> hits = new Object2LongOpenHashMap<>();

	@SubscribeEvent
	public void tick(LevelTickEvent.Post event) {
		if (!(event.getLevel() instanceof ServerLevel level) || level.getGameTime() % 5 != 0)
			return;
		long now = level.getGameTime();
		// Entries expire 10 ticks after the hit, so with runs every 5 ticks a victim hit at tick
		// 100 is spared at 105 and can be hit again at 110.
		hits.object2LongEntrySet().removeIf(entry -> entry.getLongValue() + 10 <= now);
		Object2ObjectOpenHashMap<ServerPlayer, ObjectArrayList<FloatingGunProjectile>> owners = new Object2ObjectOpenHashMap<>();
		for (Entity entity : level.getAllEntities())
			if (entity instanceof FloatingGunProjectile ball && ball.form() == GunForm.PLASMA &&
					ball.getOwner() instanceof ServerPlayer owner && owner.isAlive())
				owners.computeIfAbsent(owner, ignored -> new ObjectArrayList<>()).add(ball);
		for (var entry : owners.object2ObjectEntrySet()) {
			var balls = entry.getValue();
			var edges = new ObjectArrayList<Arc>();
			for (int first = 0; first < balls.size(); first++) {
				FloatingGunProjectile ballA = balls.get(first);
				GunTargeting targeting = new GunTargeting(entry.getKey(), ballA.protectsFriendlies());
				for (int second = first + 1; second < balls.size(); second++) {
					FloatingGunProjectile ballB = balls.get(second);
					double distance = ballA.distanceToSqr(ballB);
					if (distance <= 36 && targeting.visible(ballA.position(), ballB.position()))
						edges.add(new Arc(ballA, ballB, distance));
				}
			}
			// Sorting by squared distance, then by entity ids, makes the greedy pick
			// deterministic. Degrees read 0 for unseen ids, and a ball already at 2 arcs rejects
			// any further edge.
			edges.sort(Comparator.comparingDouble(Arc::distance).thenComparingInt(arc -> arc.first.getId())
					.thenComparingInt(arc -> arc.second.getId()));
			Int2IntOpenHashMap degrees = new Int2IntOpenHashMap();
			for (Arc edge : edges) {
				if (degrees.get(edge.first.getId()) == 2 || degrees.get(edge.second.getId()) == 2)
					continue;
				degrees.addTo(edge.first.getId(), 1);
				degrees.addTo(edge.second.getId(), 1);
				// The arc spares friendlies if either of its two balls protects them.
				GunTargeting targeting = new GunTargeting(entry.getKey(), edge.first.protectsFriendlies() || edge.second.protectsFriendlies());
				Vec3 from = edge.first.position();
				Vec3 to = edge.second.position();
				GunImpactEffects.trail(level, from, to, edge.first.ammunition().color, 0.6F);
				for (GunRayTrace.Hit hit : GunRayTrace.collect(level, edge.first, from, to, 0.15, targeting::canAttack)) {
					LivingEntity target = hit.target();
					ArcVictim key = new ArcVictim(entry.getKey().getUUID(), target.getUUID());
					// The key holds owner and victim, so a victim crossed by two arcs of the same
					// owner in one run is hurt only once, while different owners keep separate
					// cooldowns.
					if (hits.containsKey(key))
						continue;
					hits.put(key, now);
					WeaponDamage.hurt(target, WeaponDamage.source(target, entry.getKey()), 2.0);
				}
			}
		}
	}

	@SubscribeEvent
	public void stopped(ServerStoppedEvent event) {
		hits.clear();
	}

	private record Arc(FloatingGunProjectile first, FloatingGunProjectile second, double distance) {
	}

	private record ArcVictim(UUID owner, UUID target) {
	}
}
