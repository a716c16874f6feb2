// Stand-in for Minecraft's LevelReader: a level that can be read (blocks, and what the loaded chunks hold).
package net.minecraft.world.level;

/**
 * Empty here; Minecraft's declares chunk, height and light queries.
 */
public interface LevelReader extends BlockGetter {
}
