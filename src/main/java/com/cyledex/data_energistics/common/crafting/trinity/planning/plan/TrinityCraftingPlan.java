package com.cyledex.data_energistics.common.crafting.trinity.planning.plan;

import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.common.crafting.trinity.planning.graph.TrinityPatternVariant;

import it.unimi.dsi.fastutil.objects.Object2ObjectMap;

import java.math.BigInteger;

/**
 * A solved request: the target and amount planned at a catalog revision, how often each variant
 * fires, what is taken from storage, what is still missing, and how far the plan is proved.
 */
public record TrinityCraftingPlan(
        long catalogRevision,
        AEKey target,
        BigInteger amount,
        Object2ObjectMap<TrinityPatternVariant, BigInteger> firings,
        Object2ObjectMap<AEKey, BigInteger> usedFromStorage,
        Object2ObjectMap<AEKey, BigInteger> missing,
        TrinityPlanQuality quality) {
}
