// Stand-in for Minecraft's Projectile: an entity that is shot with a velocity; no flight is simulated.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private Vec3 deltaMovement = Vec3.ZERO;

    protected Projectile(UUID uuid) {
        super(uuid);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    /** Sets the velocity along (x, y, z) at the given speed; the stand-in adds no random spread. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        setDeltaMovement(new Vec3(x, y, z).normalize().scale(velocity));
    }
}
