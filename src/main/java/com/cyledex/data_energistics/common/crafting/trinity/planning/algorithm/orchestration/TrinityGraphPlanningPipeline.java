/*
 * Declares a staged planning contract on top of TrinityGraphPlanner with three steps. It expands a
 * single pattern into variants, compiles a snapshot for one target into a TrinityCompiledGraph,
 * then solves that graph for a requested amount against an inventory. Every stage receives a
 * TrinityPlanningControl and returns a TrinityAlgorithmResult, and the variant and
 * cycle-enumeration caps are passed per call. compileExpanded takes a variant list that was
 * already built, whereas compile takes only a variant cap.
 */
package com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.orchestration;

import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.common.crafting.trinity.planning.CraftingQuantityMode;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.TrinityAlgorithmResult;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.TrinityPlanningControl;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.TrinityPlanningMode;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.dag.proof.TrinityAcyclicRouteHint;
import com.cyledex.data_energistics.common.crafting.trinity.planning.graph.TrinityCraftingGraphPattern;
import com.cyledex.data_energistics.common.crafting.trinity.planning.graph.TrinityCraftingGraphSnapshot;
import com.cyledex.data_energistics.common.crafting.trinity.planning.graph.TrinityPatternVariant;
import com.cyledex.data_energistics.common.crafting.trinity.planning.inventory.TrinityPlanningInventory;
import com.cyledex.data_energistics.common.crafting.trinity.planning.plan.TrinityCraftingPlan;
import com.cyledex.data_energistics.common.crafting.trinity.planning.request.TrinityPlanningLimits;
import com.cyledex.data_energistics.util.FastUtilCollections;

import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.math.BigInteger;

/**
 * Graph planning stages: pattern expansion, graph compilation and solving.
 */
public interface TrinityGraphPlanningPipeline extends TrinityGraphPlanner {
    /**
     * Produces the variant list for one pattern, with maxVariants given by the caller as the cap
     * on expansion.
     */
    TrinityAlgorithmResult<ObjectList<TrinityPatternVariant>> expandPattern(
            TrinityCraftingGraphPattern pattern,
            int maxVariants,
            TrinityPlanningControl control);

    /**
     * Compiles a snapshot toward target from a caller-supplied variant list instead of a variant
     * cap; cycleEnumerationLimit is the cycle cap for this compilation.
     */
    TrinityAlgorithmResult<TrinityCompiledGraph> compileExpanded(
            TrinityCraftingGraphSnapshot snapshot,
            appeng.api.stacks.AEKey target,
            ObjectList<TrinityPatternVariant> variants,
            int cycleEnumerationLimit,
            TrinityPlanningControl control);

    /**
     * Yields the same kind of compiled graph as compileExpanded but receives maxVariants in place
     * of a variant list, so producing the variants falls within this call.
     */
    TrinityAlgorithmResult<TrinityCompiledGraph> compile(
            TrinityCraftingGraphSnapshot snapshot,
            appeng.api.stacks.AEKey target,
            int maxVariants,
            int cycleEnumerationLimit,
            TrinityPlanningControl control);

    /**
     * Overload for callers that have no acyclic route hints. It forwards every argument unchanged
     * to the full solve and inserts a hint map from FastUtilCollections.mapOf() called with no
     * entries.
     */
    default TrinityAlgorithmResult<TrinityCraftingPlan> solve(
            TrinityCompiledGraph compiled,
            long catalogRevision,
            BigInteger requestedAmount,
            CraftingQuantityMode quantityMode,
            TrinityPlanningInventory inventory,
            TrinityPlanningLimits limits,
            TrinityPlanningMode mode,
            TrinityPlanningControl control) {
        return solve(
                compiled,
                FastUtilCollections.mapOf(),
                catalogRevision,
                requestedAmount,
                quantityMode,
                inventory,
                limits,
                mode,
                control);
    }

    /**
     * Full solve, where routeHints maps keys to acyclic route hints for the compiled graph. The
     * default overload reaches this method with a map that has no entries, so implementations must
     * accept an empty map.
     */
    TrinityAlgorithmResult<TrinityCraftingPlan> solve(
            TrinityCompiledGraph compiled,
            Object2ObjectMap<AEKey, TrinityAcyclicRouteHint> routeHints,
            long catalogRevision,
            BigInteger requestedAmount,
            CraftingQuantityMode quantityMode,
            TrinityPlanningInventory inventory,
            TrinityPlanningLimits limits,
            TrinityPlanningMode mode,
            TrinityPlanningControl control);
}
