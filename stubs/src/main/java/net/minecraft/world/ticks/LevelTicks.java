// Stand-in for Minecraft's LevelTicks: a level's scheduled ticks of one kind, kept per chunk. Nothing runs them here.
package net.minecraft.world.ticks;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

public class LevelTicks<T> implements TickContainerAccess<T> {
    private final Map<Long, LevelChunkTicks<T>> chunks = new HashMap<>();

    @Override
    public void schedule(ScheduledTick<T> tick) {
        // Any chunk gets a container here; Minecraft drops a tick for a chunk not loaded.
        chunk(ChunkPos.asLong(tick.pos())).schedule(tick);
    }

    public boolean hasScheduledTick(BlockPos pos, T type) {
        return chunk(ChunkPos.asLong(pos)).getAll().anyMatch(tick -> tick.pos().equals(pos) && tick.type() == type);
    }

    /** Stand-in only: the container of one chunk, which the chunk hands out as its ticks. */
    public LevelChunkTicks<T> chunk(long chunkPos) {
        return chunks.computeIfAbsent(chunkPos, key -> new LevelChunkTicks<>());
    }
}
