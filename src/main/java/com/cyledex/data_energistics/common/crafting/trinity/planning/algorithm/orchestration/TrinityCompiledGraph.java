/*
 * Bundles the result of compiling the crafting graph for one target key. It holds the expanded
 * pattern variants with their topology, cycle facts about the target's component, the inventory
 * keys and same-item policy that apply, and three structural-proof tables: acyclic route families
 * by key, cycle-unit proofs, and MIP coefficient templates by int key. Only the proof tables can
 * be replaced, through withStructuralProofs; the rest stays fixed for a given compilation.
 */
package com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.orchestration;

import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.mip.template.TrinityMipCoefficientTemplate;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.proof.TrinityCycleUnitProofIndex;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.dag.proof.TrinityAcyclicRouteFamily;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.topology.TrinityCraftingTopology;
import com.cyledex.data_energistics.common.crafting.trinity.planning.graph.TrinityPatternIdentity;
import com.cyledex.data_energistics.common.crafting.trinity.planning.graph.TrinityPatternVariant;
import com.cyledex.data_energistics.common.crafting.trinity.planning.sameitem.TrinitySameItemPolicy;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.ObjectList;

/**
 * Crafting graph compiled for one target.
 */
public record TrinityCompiledGraph(
        AEKey target,
        ObjectList<TrinityPatternIdentity> patternIdentities,
        int expandedVariantCount,
        ObjectList<TrinityPatternVariant> variants,
        TrinityCraftingTopology topology,
        int targetComponent,
        boolean reachableCycle,
        ObjectList<AEKey> relevantInventoryKeys,
        TrinitySameItemPolicy sameItemPolicy,
        Object2ObjectMap<AEKey, TrinityAcyclicRouteFamily> routeFamilies,
        TrinityCycleUnitProofIndex cycleUnitProofs,
        Int2ObjectMap<TrinityMipCoefficientTemplate> cycleMipTemplates) {
    /**
     * Returns a new graph that passes every structural component of this one through by reference
     * and replaces only the three proof tables. Proofs can then be attached after compilation
     * without rebuilding variants or topology, and this instance is left unchanged.
     */
    public TrinityCompiledGraph withStructuralProofs(
            Object2ObjectMap<AEKey, TrinityAcyclicRouteFamily> newRouteFamilies,
            TrinityCycleUnitProofIndex newCycleUnitProofs,
            Int2ObjectMap<TrinityMipCoefficientTemplate> newCycleMipTemplates) {
        // Arguments must follow the record component order exactly; the three replaced tables are
        // the last three components.
        return new TrinityCompiledGraph(
                target,
                patternIdentities,
                expandedVariantCount,
                variants,
                topology,
                targetComponent,
                reachableCycle,
                relevantInventoryKeys,
                sameItemPolicy,
                newRouteFamilies,
                newCycleUnitProofs,
                newCycleMipTemplates);
    }
}
