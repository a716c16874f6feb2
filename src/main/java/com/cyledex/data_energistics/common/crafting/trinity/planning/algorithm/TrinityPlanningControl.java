/*
 * Interface the planning stages query between steps; TrinityAlgorithmResult.stopped turns a true
 * answer into a Stopped result.
 */
package com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm;

/** Polled by the planning stages between steps so a request can be cancelled or time out. */
public interface TrinityPlanningControl {
    boolean cancellationRequested();

    boolean deadlineExceeded();

    /** A control that never cancels and has no deadline. */
    static TrinityPlanningControl unbounded() {
        // A new stateless instance on every call.
        return new TrinityPlanningControl() {
            @Override
            public boolean cancellationRequested() {
                return false;
            }

            @Override
            public boolean deadlineExceeded() {
                return false;
            }
        };
    }
}
