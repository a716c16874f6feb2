package com.cyledex.data_energistics.common.network.packets.meteorite;

import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The client's cache of compass answers, one per requested chunk. A chunk is asked about once; its
 * answer (a position, or none) is kept.
 */
public final class DataMeteoriteCompassResponseHandler {
    private static final Map<ChunkPos, Optional<BlockPos>> RESULTS = new ConcurrentHashMap<>();
    private static final Set<ChunkPos> REQUESTED = new HashSet<>();

    private DataMeteoriteCompassResponseHandler() {
    }

    public static void cacheSyncedCompassResult(DataMeteoriteCompassResponsePayload payload) {
        RESULTS.put(payload.requestedPos(), payload.closestMeteorite());
    }

    /**
     * The cached answer for the chunk; asks the server once when there is none yet, and returns
     * empty until it answers.
     */
    public static Optional<BlockPos> closestMeteorite(ChunkPos chunk) {
        Optional<BlockPos> result = RESULTS.get(chunk);
        if (result != null) {
            return result;
        }
        synchronized (REQUESTED) {
            if (REQUESTED.add(chunk)) {
                PacketDistributor.sendToServer(new DataMeteoriteCompassRequestPayload(chunk));
            }
        }
        return Optional.empty();
    }
}
