/*
 * Static client-side store of received orbital visuals. Projection payloads are keyed by console
 * position and replaced or removed as updates arrive. Attack payloads form a bounded queue.
 * Readers get snapshot copies.
 */
package com.cyledex.data_energistics.client.render.orbital;

import com.cyledex.data_energistics.common.network.packets.orbital.projection.OrbitalProjectionVisualsPayload;
import com.cyledex.data_energistics.common.network.packets.orbital.visual.OrbitalAttackVisualsPayload;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;

/** The orbital visuals this client was sent: the projections standing over consoles, and the latest strikes. */
public final class OrbitalVisualsClientState {
    /** Strikes kept for their echoes; older ones are dropped. */
    public static final int MAX_ATTACKS = 16;
    /**
     * Insertion order is kept. Replacing a console's payload keeps its original place, while
     * removing and re-adding moves it to the end.
     */
    private static final Map<BlockPos, OrbitalProjectionVisualsPayload> PROJECTIONS = new LinkedHashMap<>();
    private static final Deque<OrbitalAttackVisualsPayload> ATTACKS = new ArrayDeque<>();

    private OrbitalVisualsClientState() {
    }

    /** An active projection stands (or moves on to the new revision); an inactive one is taken down. */
    public static void accept(OrbitalProjectionVisualsPayload payload) {
        if (payload.active()) {
            PROJECTIONS.put(payload.console(), payload);
        } else {
            PROJECTIONS.remove(payload.console());
        }
    }

    public static void accept(OrbitalAttackVisualsPayload payload) {
        // The newest goes last, and the oldest is dropped once the queue passes 16, so the 17th
        // strike pushes out the first.
        ATTACKS.addLast(payload);
        while (ATTACKS.size() > MAX_ATTACKS) ATTACKS.removeFirst();
    }

    public static List<OrbitalProjectionVisualsPayload> projections() {
        // A copy is returned, so callers can iterate while later payloads change the map.
        return List.copyOf(PROJECTIONS.values());
    }

    public static List<OrbitalAttackVisualsPayload> attacks() {
        return List.copyOf(ATTACKS);
    }
}
