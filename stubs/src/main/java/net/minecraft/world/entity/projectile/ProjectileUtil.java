// Stand-in for Minecraft's ProjectileUtil: the entity a projectile's path from one point to another hits first.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /**
     * The nearest entity in the search box, other than the projectile, that passes the filter and whose box grown by
     * the margin the segment from start to end enters.
     */
    public static @Nullable EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 start, Vec3 end, AABB searchBox,
            Predicate<Entity> filter, float margin) {
        EntityHitResult nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (Entity candidate : level.getEntities(projectile, searchBox, filter)) {
            AABB box = candidate.getBoundingBox().inflate(margin);
            Vec3 hit = box.contains(start) ? start : box.clip(start, end).orElse(null);
            if (hit == null) continue;
            double distance = start.distanceToSqr(hit);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                // Minecraft's version reports the entity's position as the hit location; this stub
                // reports the point where the path meets the inflated box.
                nearest = new EntityHitResult(candidate, hit);
            }
        }
        return nearest;
    }
}
