// Stand-in for Minecraft's Entity: a thing in the world with a unique id and a position; no physics is simulated, each
// kind of entity moves itself in tick.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;

import org.jspecify.annotations.Nullable;

public abstract class Entity {
    private final UUID uuid;
    private @Nullable Level level;
    private double x;
    private double y;
    private double z;
    public double xo;
    public double yo;
    public double zo;
    public boolean blocksBuilding;
    private boolean removed;

    protected Entity(UUID uuid) {
        this.uuid = uuid;
    }

    protected Entity(@Nullable EntityType<?> type, @Nullable Level level) {
        this(UUID.randomUUID());
        this.level = level;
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

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public double distanceToSqr(Vec3 point) {
        return position().distanceToSqr(point);
    }

    public boolean isSpectator() {
        return false;
    }

    public void tick() {
    }

    public void discard() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    /** Drops a stack as an item entity at this entity's position, offset upwards. */
    public @Nullable ItemEntity spawnAtLocation(ItemStack stack, float offsetY) {
        if (stack.isEmpty() || level == null || level.isClientSide()) {
            return null;
        }
        ItemEntity item = new ItemEntity(level, x, y + offsetY, z, stack);
        level.addFreshEntity(item);
        return item;
    }
}
