/*
 * Immutable result record that pairs a deterministic basis with the firing count chosen for each
 * pattern variant, the net change per key that those firings produce, and a pass count; it
 * performs no validation and stores the given map references unchanged.
 */
package com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.deterministic.firing;

import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.deterministic.applicability.TrinityDeterministicBasis;
import com.cyledex.data_energistics.common.crafting.trinity.planning.graph.TrinityPatternVariant;

import it.unimi.dsi.fastutil.objects.Object2ObjectMap;

import java.math.BigInteger;

/**
 * Counts are BigInteger, so large firing totals cannot overflow.
 */
public record TrinityDeterministicFiringSolution(
        TrinityDeterministicBasis basis,
        Object2ObjectMap<TrinityPatternVariant, BigInteger> firings,
        Object2ObjectMap<AEKey, BigInteger> totalNet,
        int balancePasses) {
}
