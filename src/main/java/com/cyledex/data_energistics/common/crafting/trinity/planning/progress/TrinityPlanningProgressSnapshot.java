/*
 * Records one request's stage and step counts, rejecting negative values on construction.
 */
package com.cyledex.data_energistics.common.crafting.trinity.planning.progress;

/**
 * How far one planning request has got: the stage it is in, the steps of that stage done out of
 * those known, and the search states explored so far.
 */
public record TrinityPlanningProgressSnapshot(Stage stage, int completedSteps, int totalSteps, long searchStates) {
    public TrinityPlanningProgressSnapshot {
        // Only signs are checked, so any non-negative step counts and state count pass.
        if (completedSteps < 0 || totalSteps < 0 || searchStates < 0) {
            throw new IllegalArgumentException("Trinity planning progress cannot be negative");
        }
    }

    public enum Stage {
        EXPANDING,
        COMPILING,
        SOLVING,
        PROJECTING
    }
}
