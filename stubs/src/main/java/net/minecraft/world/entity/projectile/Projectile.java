// Stand-in for Minecraft's Projectile: an entity that is shot with a velocity and remembers its owner (saved as
// "Owner"); no flight is simulated.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public abstract class Projectile extends Entity {
    private @Nullable UUID ownerUUID;
    private @Nullable Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(@Nullable Entity owner) {
        this.ownerUUID = owner == null ? null : owner.getUUID();
        this.cachedOwner = owner;
    }

    /** The owner, found again by its id in a server level when not at hand. */
    public @Nullable Entity getOwner() {
        if (cachedOwner != null && !cachedOwner.isRemoved()) {
            return cachedOwner;
        }
        if (ownerUUID != null && level() instanceof ServerLevel server) {
            cachedOwner = server.getEntity(ownerUUID);
            return cachedOwner;
        }
        return null;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (ownerUUID != null) {
            tag.putUUID("Owner", ownerUUID);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("Owner")) {
            ownerUUID = tag.getUUID("Owner");
            cachedOwner = null;
        }
    }

    /** Shoots along the shooter's view: pitch xRot (plus zOffset) and yaw yRot, in degrees. */
    public void shootFromRotation(Entity shooter, float xRot, float yRot, float zOffset, float velocity, float inaccuracy) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(yRot);
        // Unlike Minecraft, the shooter's own movement is not added to the resulting velocity.
        shoot(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(Math.toRadians(xRot + zOffset)), Math.cos(yaw) * Math.cos(pitch),
                velocity, inaccuracy);
    }

    /** Sets the velocity along (x, y, z) at the given speed; the stand-in adds no random spread. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        // Minecraft's shoot also turns the projectile's yaw and pitch to face the new velocity;
        // this stub leaves the rotation unchanged.
        setDeltaMovement(new Vec3(x, y, z).normalize().scale(velocity));
    }
}
