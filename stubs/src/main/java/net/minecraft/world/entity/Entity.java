// Stand-in for Minecraft's Entity: a thing in the world with a unique id, a position and a box; no physics is simulated.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;

import org.jspecify.annotations.Nullable;

public abstract class Entity {
    private final UUID uuid;
    private final @Nullable EntityType<?> type;
    private @Nullable Level level;
    private Vec3 position = Vec3.ZERO;
    private boolean removed;
    public int tickCount;

    /** A player's entity, sized as a standing player. */
    protected Entity(UUID uuid) {
        this.uuid = uuid;
        this.type = null;
    }

    protected Entity(EntityType<?> type, Level level) {
        this.uuid = UUID.randomUUID();
        this.type = type;
        this.level = level;
    }

    public @Nullable EntityType<?> getType() {
        return type;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public RegistryAccess registryAccess() {
        return level == null ? RegistryAccess.EMPTY : level.registryAccess();
    }

    public String getScoreboardName() {
        return uuid.toString();
    }

    /** The scoreboard team of this entity's scoreboard name, if its level has a scoreboard. */
    public @Nullable PlayerTeam getTeam() {
        return level == null || level.getScoreboard() == null ? null : level.getScoreboard().getPlayersTeam(getScoreboardName());
    }

    public void tick() {
        tickCount++;
    }

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public float getBbWidth() {
        return type == null ? 0.6F : type.getWidth();
    }

    public float getBbHeight() {
        return type == null ? 1.8F : type.getHeight();
    }

    /** The box around the feet position: the width across, the height up. */
    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(position.x - half, position.y, position.z - half, position.x + half, position.y + getBbHeight(), position.z + half);
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    /** Removes the entity from its level. */
    public void discard() {
        removed = true;
    }
}
