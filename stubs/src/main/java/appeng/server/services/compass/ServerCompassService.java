// Stand-in for AE2's ServerCompassService: the meteorites of each level, and the one closest to a
// chunk. AE2 learns where meteorites lie as its world generation places them; in the stand-in a
// program records them with addMeteorite.
package appeng.server.services.compass;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

public final class ServerCompassService {
    private static final Map<ServerLevel, List<BlockPos>> METEORITES = new WeakHashMap<>();

    private ServerCompassService() {
    }

    /** The recorded meteorite closest (horizontally) to the middle of the chunk, if the level has any. */
    public static synchronized Optional<BlockPos> getClosestMeteorite(ServerLevel level, ChunkPos chunkPos) {
        int middleX = (chunkPos.x << 4) + 8;
        int middleZ = (chunkPos.z << 4) + 8;
        return METEORITES.getOrDefault(level, List.of()).stream().min(Comparator.comparingLong(pos -> {
            long dx = pos.getX() - middleX;
            long dz = pos.getZ() - middleZ;
            return dx * dx + dz * dz;
        }));
    }

    /** Stand-in only: a meteorite now lies at the position. */
    public static synchronized void addMeteorite(ServerLevel level, BlockPos pos) {
        METEORITES.computeIfAbsent(level, key -> new ArrayList<>()).add(pos);
    }
}
