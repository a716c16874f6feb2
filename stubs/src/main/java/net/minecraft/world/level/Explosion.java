// Stand-in for Minecraft's Explosion: hurts the entities within twice its radius; no blocks are broken and nothing
// blocks the view (every entity is fully seen).
package net.minecraft.world.level;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class Explosion {
    private final Level level;
    private final @Nullable Entity source;
    private final DamageSource damageSource;
    private final ExplosionDamageCalculator damageCalculator;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;

    public Explosion(Level level, @Nullable Entity source, DamageSource damageSource,
                     @Nullable ExplosionDamageCalculator damageCalculator, double x, double y, double z, float radius) {
        this.level = level;
        this.source = source;
        this.damageSource = damageSource;
        this.damageCalculator = damageCalculator == null ? new ExplosionDamageCalculator() : damageCalculator;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
    }

    public static float getSeenPercent(Vec3 explosionVector, Entity entity) {
        // Always 1 here; Minecraft casts rays from the entity's box to the centre and gives the
        // share not blocked.
        return 1.0F;
    }

    /**
     * Only hurts entities here; Minecraft also gathers the blocks to break and pushes entities
     * away.
     */
    public void explode() {
        float diameter = radius * 2.0F;
        Vec3 center = center();
        AABB area = new AABB(x - diameter - 1, y - diameter - 1, z - diameter - 1, x + diameter + 1, y + diameter + 1, z + diameter + 1);
        for (Entity entity : level.getEntities(source, area)) {
            if (entity.ignoreExplosion(this) || Math.sqrt(entity.distanceToSqr(center)) / diameter > 1.0D) {
                continue;
            }
            if (damageCalculator.shouldDamageEntity(this, entity)) {
                entity.hurt(damageSource, damageCalculator.getEntityDamageAmount(this, entity));
            }
        }
    }

    public Vec3 center() {
        return new Vec3(x, y, z);
    }

    public float radius() {
        return radius;
    }

    public @Nullable Entity getDirectSourceEntity() {
        return source;
    }

    public DamageSource getDamageSource() {
        return damageSource;
    }
}
