/*
 * Sealed so that a switch over Success, Infeasible and Stopped covers every outcome. stopped is
 * the shared check the stages call between steps: it asks the control at most two questions and
 * wraps the first condition that holds.
 */
package com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm;

import org.jspecify.annotations.Nullable;

/** Outcome of one planning stage: a value, a proved infeasibility, or a stop before an answer. */
public sealed interface TrinityAlgorithmResult<T> {
    record Success<T>(T value) implements TrinityAlgorithmResult<T> {
    }

    record Infeasible<T>(String reason) implements TrinityAlgorithmResult<T> {
    }

    record Stopped<T>(StopReason reason) implements TrinityAlgorithmResult<T> {
    }

    enum StopReason {
        CANCELLED,
        DEADLINE,
        /**
         * Not produced by stopped; TrinityJointCycleSearch returns it when the solver ends in a
         * state that is neither feasible nor infeasible.
         */
        SEARCH_LIMIT
    }

    /** Cancellation first, then the deadline; null while the control lets the stage go on. */
    static <T> TrinityAlgorithmResult.@Nullable Stopped<T> stopped(TrinityPlanningControl control) {
        if (control.cancellationRequested()) {
            return new Stopped<>(StopReason.CANCELLED);
        }
        return control.deadlineExceeded() ? new Stopped<>(StopReason.DEADLINE) : null;
    }
}
