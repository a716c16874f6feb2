package com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.mip.model;

import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.TrinityCycleDemand;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.mip.template.TrinityMipCoefficientTemplate;
import com.cyledex.data_energistics.common.crafting.trinity.planning.graph.TrinityPatternVariant;

import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectSet;

import java.math.BigInteger;

/**
 * One feasibility question over a cycle: can the variants fire within their bounds so that the
 * demand holds, given the stock on hand? Producible inputs may be bought in from outside the
 * cycle; a shortage diagnostic asks only about the required net changes.
 */
public record TrinityCycleFeasibilityRequest(
        ObjectList<TrinityPatternVariant> variants,
        Object2ObjectMap<TrinityPatternVariant, TrinityFiringBounds> firingBounds,
        TrinityMipCoefficientTemplate coefficientTemplate,
        TrinityCycleDemand demand,
        Object2ObjectMap<AEKey, BigInteger> available,
        ObjectSet<AEKey> producibleInputs,
        boolean shortageDiagnostic) {
}
