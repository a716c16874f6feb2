/*
 * Captures the inputs fixed for one planning request: the catalog revision it plans against, the
 * target and requested amount with its quantity mode, the expanded variants, the topology, the
 * same-item policy, and the start time in nanoseconds. The compact constructor normalizes the
 * variant list to an immutable form.
 */
package com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.orchestration;

import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.common.crafting.trinity.planning.CraftingQuantityMode;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.topology.TrinityCraftingTopology;
import com.cyledex.data_energistics.common.crafting.trinity.planning.graph.TrinityPatternVariant;
import com.cyledex.data_energistics.common.crafting.trinity.planning.sameitem.TrinitySameItemPolicy;
import com.cyledex.data_energistics.util.FastUtilCollections;

import it.unimi.dsi.fastutil.objects.ObjectList;

import java.math.BigInteger;

/**
 * Immutable planning context for one request.
 */
public record TrinityGraphPlanContext(
        long catalogRevision,
        AEKey target,
        BigInteger requestedAmount,
        CraftingQuantityMode quantityMode,
        ObjectList<TrinityPatternVariant> variants,
        TrinityCraftingTopology topology,
        TrinitySameItemPolicy sameItemPolicy,
        long startedNanos) {

    /**
     * Only variants is normalized here; every other component is stored exactly as passed.
     */
    public TrinityGraphPlanContext {
        // Reassigning the parameter makes the stored component the result of immutableList rather
        // than the caller's list object.
        variants = FastUtilCollections.immutableList(variants);
    }
}
