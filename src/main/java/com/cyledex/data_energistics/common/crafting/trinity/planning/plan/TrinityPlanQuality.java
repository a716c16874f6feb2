/*
 * Orders proof strength by declaration, so combine returns the weaker quality: PROVED_OPTIMAL with
 * FEASIBLE gives FEASIBLE.
 */
package com.cyledex.data_energistics.common.crafting.trinity.planning.plan;

/** How far a plan is proved: worse qualities come later, so a combination keeps the later one. */
public enum TrinityPlanQuality {
    PROVED_OPTIMAL,
    FEASIBLE;

    public TrinityPlanQuality combine(TrinityPlanQuality other) {
        return compareTo(other) >= 0 ? this : other;
    }
}
