/*
 * Bundles one request's caps and validates them on construction.
 */
package com.cyledex.data_energistics.common.crafting.trinity.planning.request;

/**
 * Caps of one planning request: variants per pattern, cycles enumerated per graph, search states
 * per cycle, and the time allowed in nanoseconds.
 */
public record TrinityPlanningLimits(int maxVariants, int cycleEnumerationLimit, int maxSearchStates, long timeoutNanos) {
    public TrinityPlanningLimits {
        // cycleEnumerationLimit may be 0; the other counts must be at least 1, and the timeout
        // must be above 0 nanoseconds.
        if (maxVariants < 1 || cycleEnumerationLimit < 0 || maxSearchStates < 1 || timeoutNanos <= 0L) {
            throw new IllegalArgumentException("Trinity planning limits must be positive");
        }
    }
}
