/*
 * Thin front end that hands joint cycle planning for one strongly connected component to a
 * TrinityJointCycleSearch and returns that search's result. The static factory wires in a default
 * search, while the package-private constructor lets code in this package supply its own. The
 * shorter plan overload builds a coefficient template from the component's cycle variants and a
 * new list holding its keys, then forwards to the full overload, which passes every argument
 * unchanged to the search.
 */
package com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.joint;

import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.TrinityAlgorithmResult;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.TrinityPlanningControl;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.TrinityPlanningMode;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.TrinityCycleDemand;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.joint.search.TrinityJointCycleSearch;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.mip.template.TrinityMipCoefficientTemplate;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.topology.TrinityStronglyConnectedComponent;

import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectSet;

import java.math.BigInteger;

public final class TrinityJointCyclePlanner {
    /**
     * The only state; it is set once and shared by every plan call on this instance.
     */
    private final TrinityJointCycleSearch search;

    public static TrinityJointCyclePlanner create() {
        return new TrinityJointCyclePlanner(TrinityJointCycleSearch.create());
    }

    /**
     * Package-private, so only code in this package can inject a different search.
     */
    TrinityJointCyclePlanner(TrinityJointCycleSearch search) {
        this.search = search;
    }

    public TrinityAlgorithmResult<TrinityJointCyclePlan> plan(
            TrinityStronglyConnectedComponent component,
            TrinityCycleDemand demand,
            Object2ObjectMap<AEKey, BigInteger> available,
            ObjectSet<AEKey> producibleInputs,
            int maxSearchStates,
            TrinityPlanningMode mode,
            TrinityPlanningControl control) {
        // The template is rebuilt on every call to this overload; a caller planning the same
        // component more than once can build it once and use the overload below.
        return this.plan(
                component,
                demand,
                available,
                producibleInputs,
                maxSearchStates,
                mode,
                control,
                TrinityMipCoefficientTemplate.create(component.cycleVariants(), new ObjectArrayList<>(component.keys())));
    }

    public TrinityAlgorithmResult<TrinityJointCyclePlan> plan(
            TrinityStronglyConnectedComponent component,
            TrinityCycleDemand demand,
            Object2ObjectMap<AEKey, BigInteger> available,
            ObjectSet<AEKey> producibleInputs,
            int maxSearchStates,
            TrinityPlanningMode mode,
            TrinityPlanningControl control,
            TrinityMipCoefficientTemplate coefficientTemplate) {
        // This class adds no checks of its own: maxSearchStates, mode and control reach the search
        // exactly as given.
        return this.search.search(
                component,
                demand,
                available,
                producibleInputs,
                maxSearchStates,
                mode,
                control,
                coefficientTemplate);
    }
}
