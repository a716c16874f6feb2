package com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.orchestration;

import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.dag.proof.TrinityAcyclicRouteHint;

import it.unimi.dsi.fastutil.objects.Object2ObjectMap;

/**
 * Compiled graph structure paired with its acyclic route hints.
 */
public record TrinityCompiledGraphProofView(
        TrinityCompiledGraph structure,
        Object2ObjectMap<AEKey, TrinityAcyclicRouteHint> routeHints) {
}
