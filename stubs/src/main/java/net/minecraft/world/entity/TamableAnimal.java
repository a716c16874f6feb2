// Stand-in for Minecraft's TamableAnimal: an animal a player can tame, which then remembers its owner. (Minecraft's
// Animal, AgeableMob and PathfinderMob in between are left out.)
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public abstract class TamableAnimal extends Mob {
    private @Nullable UUID owner;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public @Nullable UUID getOwnerUUID() {
        return owner;
    }

    public void setOwnerUUID(@Nullable UUID owner) {
        this.owner = owner;
    }
}
