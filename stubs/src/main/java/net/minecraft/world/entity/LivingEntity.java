// Stand-in for Minecraft's LivingEntity: an entity that lives.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    protected LivingEntity(UUID uuid) {
        super(uuid);
    }

    protected LivingEntity(UUID uuid, Level level) {
        super(uuid, level);
    }
}
