// Stand-in for Minecraft's LevelAccessor: the view of a level that world events hand out.
package net.minecraft.world.level;

/**
 * Empty here; Minecraft's declares tick scheduling and neighbour updates.
 */
public interface LevelAccessor extends LevelReader {
}
