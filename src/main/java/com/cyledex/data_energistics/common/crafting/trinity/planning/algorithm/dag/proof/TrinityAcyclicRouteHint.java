package com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.dag.proof;

import com.cyledex.data_energistics.common.crafting.trinity.planning.graph.TrinityPatternVariant;

/** The variant a previous plan used to make a key, tried first when the key is planned again. */
public record TrinityAcyclicRouteHint(TrinityPatternVariant preferred) {
}
