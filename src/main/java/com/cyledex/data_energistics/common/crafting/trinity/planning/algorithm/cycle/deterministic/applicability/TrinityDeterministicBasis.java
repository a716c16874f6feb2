package com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.deterministic.applicability;

import com.cyledex.data_energistics.common.crafting.trinity.planning.graph.TrinityPatternVariant;

import it.unimi.dsi.fastutil.objects.ObjectList;

/**
 * The variants a cycle can be fired by deterministically, without a search: each one is the only
 * producer of its key inside the cycle, listed in the order they are balanced.
 */
public record TrinityDeterministicBasis(ObjectList<TrinityPatternVariant> variants) {
}
