package com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.dag.proof;

import com.cyledex.data_energistics.common.crafting.trinity.planning.graph.TrinityPatternVariant;

import it.unimi.dsi.fastutil.objects.ObjectList;

/** The variants that make a key outside any cycle, the routes among which the solver chooses. */
public record TrinityAcyclicRouteFamily(ObjectList<TrinityPatternVariant> routes) {
}
