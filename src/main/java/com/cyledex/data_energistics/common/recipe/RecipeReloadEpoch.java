/*
 * Process-wide counter raised once per completed data reload. A cache stores current() when it is
 * built and compares it with a later value to tell that recipes were reloaded. The counter starts
 * at zero and only increases.
 */
package com.cyledex.data_energistics.common.recipe;

import java.util.concurrent.atomic.AtomicLong;

import net.neoforged.neoforge.event.AddReloadListenerEvent;

/**
 * Counts the server's data reloads, so caches built from the loaded recipes can tell when they are stale.
 */
public final class RecipeReloadEpoch {
    private static final AtomicLong EPOCH = new AtomicLong();

    private RecipeReloadEpoch() {
    }

    public static long current() {
        return EPOCH.get();
    }

    /** Adds a reload step that moves to the next epoch once the reload applies, after the recipes are replaced. */
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        // Nothing is prepared, so the barrier receives null. The increment is scheduled on
        // gameExecutor, so current() changes on the game thread and not on the background
        // executor.
        event.addListener((barrier, manager, preparationsProfiler, reloadProfiler, backgroundExecutor, gameExecutor) ->
                barrier.wait(null).thenRunAsync(EPOCH::incrementAndGet, gameExecutor));
    }
}
