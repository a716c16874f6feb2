/*
 * Pairs a component index with its joint cycle plan, reading quality straight from that plan.
 */
package com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.selection;

import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.joint.TrinityJointCyclePlan;
import com.cyledex.data_energistics.common.crafting.trinity.planning.plan.TrinityPlanQuality;

/** The plan chosen for one cyclic component of the compiled graph. */
public record TrinityCycleSelection(int component, TrinityJointCyclePlan plan) {
    public TrinityPlanQuality quality() {
        return plan.quality();
    }
}
