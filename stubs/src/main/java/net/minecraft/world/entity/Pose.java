// Stand-in for Minecraft's Pose: the body poses an entity can take.
package net.minecraft.world.entity;

/**
 * Minecraft has more poses than these, such as SITTING and ROARING.
 */
public enum Pose {
    STANDING,
    FALL_FLYING,
    SLEEPING,
    SWIMMING,
    SPIN_ATTACK,
    CROUCHING,
    LONG_JUMPING,
    DYING
}
