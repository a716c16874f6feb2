// Stand-in for Minecraft's NeutralMob: marks the mobs that turn hostile only when provoked.
package net.minecraft.world.entity;

public interface NeutralMob {
}
