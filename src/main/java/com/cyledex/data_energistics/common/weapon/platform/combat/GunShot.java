/*
 * Turns a gun's fire order into world effects on the server. Sniper shots resolve at once: a block
 * clip shortens the ray, GunRayTrace.collect finds attackable living entities along it, a beam
 * entity shows the shot, and GunImpactEffects applies the damage. Every other form just spawns a
 * FloatingGunProjectile aimed at the target.
 */
package com.cyledex.data_energistics.common.weapon.platform.combat;

import com.cyledex.data_energistics.common.weapon.platform.model.GunAmmunition;
import com.cyledex.data_energistics.common.weapon.platform.model.GunForm;
import com.cyledex.data_energistics.common.weapon.platform.projectile.FloatingGunProjectile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side fire construction for gun models.
 */
public final class GunShot {
	private GunShot() {
	}

	/**
	 * Spawns a projectile or resolves a sniper shot as an instant beam.
	 *
	 * @param targeting firing permissions
	 * @param origin launch position
	 * @param target selected living target
	 * @param form gun model
	 * @param ammunition ammunition model
	 */
	public static void fire(GunTargeting targeting, Vec3 origin, LivingEntity target, GunForm form, GunAmmunition ammunition) {
		ServerLevel level = targeting.owner().serverLevel();
		Vec3 direction = target.getBoundingBox().getCenter().subtract(origin).normalize();
		if (form == GunForm.SNIPER) {
			// The ray runs past the target's centre by its average box size; a target 10 blocks
			// away with a 0.6 by 1.8 by 0.6 box gives an end about 11 blocks out.
			Vec3 end = target.getBoundingBox().getCenter().add(direction.scale(target.getBoundingBox().getSize()));
			BlockHitResult block = GunRayTrace.clip(level, targeting.owner(), origin, end);
			if (block.getType() != HitResult.Type.MISS)
				end = block.getLocation();
			double radius = form == GunForm.SNIPER ? 0.15 : 0.035;
			var hits = GunRayTrace.collect(level, targeting.owner(), origin, end, radius, targeting::canAttack);
			// Binary ammunition draws the beam to the full end point, while other ammunition stops
			// it at the nearest hit.
			Vec3 impact = ammunition == GunAmmunition.BINARY || hits.isEmpty() ? end : hits.getFirst().position();
			FloatingGunProjectile beam = new FloatingGunProjectile(level, targeting, origin, target, form, ammunition);
			beam.beam(impact.subtract(origin));
			if (!level.addFreshEntity(beam))
				throw new IllegalStateException("Floating gun beam could not enter the world");
			// Hits come nearest first, so non-binary ammunition damages only the closest target
			// while binary damages each target on the ray.
			for (GunRayTrace.Hit hit : hits) {
				GunImpactEffects.hit(targeting, hit.target(), form, ammunition, form.damage);
				if (ammunition != GunAmmunition.BINARY)
					break;
			}
			return;
		}
		FloatingGunProjectile projectile = new FloatingGunProjectile(level, targeting, origin, target, form, ammunition);
		if (!level.addFreshEntity(projectile))
			throw new IllegalStateException("Floating gun projectile could not enter the world");
	}
}
