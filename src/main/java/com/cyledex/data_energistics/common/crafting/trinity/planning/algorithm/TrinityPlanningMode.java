/*
 * Selects how TrinityJointCycleSearch weights its objective and rates its result.
 */
package com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm;

/** OPTIMAL proves the least external input and firings; FEASIBLE stops at the first valid plan. */
public enum TrinityPlanningMode {
    OPTIMAL,
    FEASIBLE
}
