// Stand-in for Minecraft's MobCategory: how an entity type counts for spawning.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER,
    CREATURE,
    MISC
}
