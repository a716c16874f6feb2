// Stand-in for Minecraft's ExplosionDamageCalculator: which entities an explosion hurts, how hard, and how far it pushes them.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ExplosionDamageCalculator {
    public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
        return true;
    }

    public float getKnockbackMultiplier(Entity entity) {
        return 1.0F;
    }

    /** Vanilla's falloff: full at the centre, none at twice the radius, scaled by how much of the entity is seen. */
    public float getEntityDamageAmount(Explosion explosion, Entity entity) {
        float diameter = explosion.radius() * 2.0F;
        Vec3 center = explosion.center();
        double closeness = (1.0D - Math.sqrt(entity.distanceToSqr(center)) / diameter) * Explosion.getSeenPercent(center, entity);
        return (float) ((closeness * closeness + closeness) / 2.0D * 7.0D * diameter + 1.0D);
    }
}
