/*
 * Records the wall-clock length of each server tick, per server. beginServerTick stamps a start,
 * and completeServerTick turns it into the latest tick duration; for a given server they must be
 * called in that order. Both maps are weakly keyed, so a discarded server's entries do not keep it
 * reachable. Both methods lock on the class.
 */
package com.cyledex.data_energistics.common.crafting.trinity.dispatch.governor;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;

import org.jspecify.annotations.NullMarked;

/**
 * Times each full server tick, from the start of tickServer to its end, for Trinity's dispatch
 * governor. A tick that throws is never completed, so its start is simply replaced by the next one.
 */
@NullMarked
public final class TrinityServerTickMetrics {
    private static final Map<MinecraftServer, Long> TICK_STARTS = new WeakHashMap<>();
    private static final Map<MinecraftServer, Long> LAST_TICK_NANOS = new WeakHashMap<>();

    private TrinityServerTickMetrics() {
    }

    public static synchronized void beginServerTick(MinecraftServer server) {
        TICK_STARTS.put(server, System.nanoTime());
    }

    public static synchronized void completeServerTick(MinecraftServer server) {
        Long start = TICK_STARTS.remove(server);
        // Removing the start lets each begin count once, so a completion with no matching begin,
        // or a second completion, records nothing.
        if (start != null) LAST_TICK_NANOS.put(server, System.nanoTime() - start);
    }
}
