/*
 * Holds the state for deciding refreshes. The caller captures a Publication, asks needsRefresh,
 * and after rebuilding reports what it used through refreshed. That report becomes the baseline
 * for the next comparison. clear drops the baseline, so the next needsRefresh call answers true.
 */
package com.cyledex.data_energistics.common.menu.patternprovider;

import appeng.api.networking.IGrid;
import appeng.api.stacks.AEItemKey;
import appeng.helpers.patternprovider.PatternContainer;

import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingRankingContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jspecify.annotations.Nullable;

/**
 * Decides when a provider list must be built again: when the grid's set of pattern containers
 * changed, the recipe context or the pattern changed, or a second has passed (slot counts and
 * names change without the set changing).
 */
public final class PatternProviderSyncTracker {
    /** Ticks after which a list is rebuilt even if nothing that is watched changed. */
    static final long REFRESH_INTERVAL = 20;

    /**
     * The baseline from the last refreshed call; it is null until that call and again after clear.
     */
    private @Nullable Publication publication;
    /**
     * The tick of the last rebuild. clear leaves it alone, which does not matter because a null
     * publication forces a refresh anyway.
     */
    private long tick;
    private @Nullable PatternEncodingRankingContext context;
    private @Nullable AEItemKey definition;

    public void clear() {
        publication = null;
        context = null;
        definition = null;
    }

    /** The grid and its pattern containers as they are now, compared by identity. */
    public static Publication capturePublicationVersion(IGrid grid) {
        // The order comes from grid iteration, and list equality depends on order. So the same
        // containers listed in another order compare unequal and only cost one extra rebuild.
        List<Object> containers = new ArrayList<>();
        for (var machineClass : grid.getMachineClasses()) {
            if (PatternContainer.class.isAssignableFrom(machineClass)) containers.addAll(grid.getActiveMachines(machineClass));
        }
        return new Publication(grid, containers);
    }

    public boolean needsRefresh(Publication publication, long tick, @Nullable PatternEncodingRankingContext context,
                                @Nullable AEItemKey definition) {
        // tick < this.tick catches a tick value lower than the baseline. Otherwise, with
        // REFRESH_INTERVAL at 20, a baseline set at tick 100 holds through tick 119 and is rebuilt
        // at tick 120.
        return this.publication == null
                || !this.publication.equals(publication)
                || !Objects.equals(this.context, context)
                || !Objects.equals(this.definition, definition)
                || tick < this.tick
                || tick - this.tick >= REFRESH_INTERVAL;
    }

    public void refreshed(Publication publication, long tick, @Nullable PatternEncodingRankingContext context,
                          @Nullable AEItemKey definition) {
        this.publication = publication;
        this.tick = tick;
        this.context = context;
        this.definition = definition;
    }

    /** A grid's pattern containers at one moment. */
    public record Publication(IGrid grid, List<Object> containers) {
        public Publication {
            // Copied into an immutable list, so later changes to the caller's list cannot alter a
            // stored baseline; List.copyOf also rejects null elements.
            containers = List.copyOf(containers);
        }
    }
}
