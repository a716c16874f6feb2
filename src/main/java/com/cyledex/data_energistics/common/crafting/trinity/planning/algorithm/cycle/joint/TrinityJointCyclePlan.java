package com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.joint;

import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.common.crafting.trinity.planning.graph.TrinityPatternVariant;
import com.cyledex.data_energistics.common.crafting.trinity.planning.plan.TrinityPlanQuality;

import it.unimi.dsi.fastutil.objects.Object2ObjectMap;

import java.math.BigInteger;

/**
 * Firing counts chosen for a cycle's variants, the resulting net change of every key they touch,
 * the amounts of producible inputs to be supplied from outside the cycle, and how far the choice
 * is proved.
 */
public record TrinityJointCyclePlan(
        Object2ObjectMap<TrinityPatternVariant, BigInteger> firings,
        Object2ObjectMap<AEKey, BigInteger> netChange,
        Object2ObjectMap<AEKey, BigInteger> externalInputs,
        TrinityPlanQuality quality) {
}
