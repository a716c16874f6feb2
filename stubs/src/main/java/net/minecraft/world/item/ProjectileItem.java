// Stand-in for Minecraft's ProjectileItem: an item a dispenser shoots as a projectile.
package net.minecraft.world.item;

import net.minecraft.world.entity.projectile.Projectile;

public interface ProjectileItem {
    default void shoot(Projectile projectile, double x, double y, double z, float velocity, float inaccuracy) {
        projectile.shoot(x, y, z, velocity, inaccuracy);
    }
}
