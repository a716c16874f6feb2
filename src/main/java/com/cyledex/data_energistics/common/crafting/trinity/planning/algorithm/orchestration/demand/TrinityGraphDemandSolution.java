/*
 * Carries the outcome of demand solving: the starting input amounts per key, one ranked firing per
 * acyclic pattern variant, the chosen cycle selections, the number of schedule states, and the MIP
 * time in nanoseconds. The constructor snapshots the maps and the list, and quality() folds the
 * cycle qualities into one plan rating.
 */
package com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.orchestration.demand;

import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.selection.TrinityCycleSelection;
import com.cyledex.data_energistics.common.crafting.trinity.planning.graph.TrinityPatternVariant;
import com.cyledex.data_energistics.common.crafting.trinity.planning.plan.TrinityPlanQuality;
import com.cyledex.data_energistics.util.FastUtilCollections;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.math.BigInteger;

/**
 * Demand solution combining acyclic pattern firings with cycle selections.
 */
public record TrinityGraphDemandSolution(
        Object2ObjectMap<AEKey, BigInteger> initialInputs,
        Object2ObjectMap<TrinityPatternVariant, TrinityRankedPatternFiring> acyclicFirings,
        ObjectList<TrinityCycleSelection> cycleSolutions,
        int scheduleStates,
        long mipNanos) {

    /**
     * Each map is copied into a linked hash map, which keeps the source's iteration order, and
     * then made immutable. Later changes to the caller's maps therefore don't show through.
     */
    public TrinityGraphDemandSolution {
        initialInputs = FastUtilCollections.immutableMap(
                new Object2ObjectLinkedOpenHashMap<>(initialInputs));
        acyclicFirings = FastUtilCollections.immutableMap(
                new Object2ObjectLinkedOpenHashMap<>(acyclicFirings));
        // Unlike the maps, the list is handed to immutableList directly with no prior copy.
        cycleSolutions = FastUtilCollections.immutableList(cycleSolutions);
    }

    /**
     * Starts from PROVED_OPTIMAL and combines in the quality of each cycle selection in list
     * order. With no cycle selections the result stays PROVED_OPTIMAL.
     */
    public TrinityPlanQuality quality() {
        TrinityPlanQuality quality = TrinityPlanQuality.PROVED_OPTIMAL;
        for (TrinityCycleSelection cycle : cycleSolutions) {
            quality = quality.combine(cycle.quality());
        }
        return quality;
    }
}
