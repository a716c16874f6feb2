/*
 * Shares search time among pending flight path searches on the server tick. submit appends to one
 * static FIFO queue, and each post-tick pops searches, advances each by 64 nodes and re-queues
 * only those neither finished nor cancelled, so long searches take turns with newer ones. The
 * queue is emptied when the server stops, so no search carries over to the next run.
 */
package com.cyledex.data_energistics.common.weapon.platform.flight;

import it.unimi.dsi.fastutil.objects.ObjectArrayFIFOQueue;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class FlightPathScheduler {
    private static final ObjectArrayFIFOQueue<FlightPathSearch> QUEUE = new ObjectArrayFIFOQueue<>();

    static void submit(FlightPathSearch search) {
        QUEUE.enqueue(search);
    }

    @SubscribeEvent
    public void tick(ServerTickEvent.Post event) {
        // Each tick spends a fixed node budget, handing out 64 nodes per search in round-robin order.
        for (int budget = 32 * 64; budget > 0 && !QUEUE.isEmpty(); budget -= 64) {
            FlightPathSearch search = QUEUE.dequeue();
            // A search that was cancelled is dropped here without running, and a lone pending
            // search can receive all 32 slices in one tick.
            if (!search.complete() && !search.advance(64)) {
                QUEUE.enqueue(search);
            }
        }
    }

    @SubscribeEvent
    public void stopped(ServerStoppedEvent event) {
        QUEUE.clear();
    }
}
