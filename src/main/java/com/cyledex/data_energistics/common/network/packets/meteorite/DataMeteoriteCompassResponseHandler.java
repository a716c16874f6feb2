/*
 * Client-side cache of meteorite compass answers, keyed by chunk. closestMeteorite is the read
 * side: it clears everything when the client's current level differs from the one last seen. It
 * then returns a cached answer, or sends at most one request per chunk and returns empty in the
 * meantime. cacheSyncedCompassResult is the write side and fills the cache when a response
 * arrives.
 */
package com.cyledex.data_energistics.common.network.packets.meteorite;

import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jspecify.annotations.Nullable;

/**
 * The client's cache of compass answers, one per requested chunk. A chunk is asked about once per
 * level; its answer (a position, or none) is kept until the client's level changes.
 */
public final class DataMeteoriteCompassResponseHandler {
    /**
     * An absent key means no answer has arrived yet, while a stored empty Optional means the
     * server answered with no meteorite.
     */
    private static final Map<ChunkPos, Optional<BlockPos>> RESULTS = new ConcurrentHashMap<>();
    /**
     * This is a plain HashSet, so every access holds its monitor. The same monitor also guards
     * lastLevel.
     */
    private static final Set<ChunkPos> REQUESTED = new HashSet<>();
    private static @Nullable ClientLevel lastLevel;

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
        ClientLevel level = Minecraft.getInstance().level;
        synchronized (REQUESTED) {
            // Levels are compared by identity. A different level object, or null, clears both the
            // answers and the pending marks, so nothing from the previous level is reused or left
            // blocking new requests.
            if (level != lastLevel) {
                RESULTS.clear();
                REQUESTED.clear();
                lastLevel = level;
            }
        }
        Optional<BlockPos> result = RESULTS.get(chunk);
        if (result != null) {
            return result;
        }
        synchronized (REQUESTED) {
            // add returns false while the chunk is already pending. Repeated calls before the
            // answer arrives therefore send only one request.
            if (REQUESTED.add(chunk)) {
                PacketDistributor.sendToServer(new DataMeteoriteCompassRequestPayload(chunk));
            }
        }
        return Optional.empty();
    }
}
