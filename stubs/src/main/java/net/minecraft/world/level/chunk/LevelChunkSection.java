// Stand-in for Minecraft's LevelChunkSection: the 16x16x16 blocks of one section, read from the stand-in level.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final Level level;
    private final BlockPos origin;

    LevelChunkSection(Level level, int sectionX, int sectionY, int sectionZ) {
        this.level = level;
        this.origin = new BlockPos(sectionX << 4, sectionY << 4, sectionZ << 4);
    }

    public BlockState getBlockState(int x, int y, int z) {
        return level.getBlockState(origin.offset(x, y, z));
    }

    /** Whether any state of the section's palette passes; the stand-in's palette is the section's states. */
    public boolean maybeHas(Predicate<BlockState> predicate) {
        // Scans all 4096 states, so it is exact, whereas Minecraft's test reads a palette that may
        // keep unused states.
        for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) {
            if (predicate.test(getBlockState(x, y, z))) return true;
        }
        return false;
    }
}
