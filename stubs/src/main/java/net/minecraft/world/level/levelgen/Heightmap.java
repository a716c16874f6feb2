// Stand-in for Minecraft's Heightmap: the kinds of per-column height a chunk tracks.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE, MOTION_BLOCKING
    }
}
