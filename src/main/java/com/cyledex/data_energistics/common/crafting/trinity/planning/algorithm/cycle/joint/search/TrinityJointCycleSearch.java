/*
 * Chooses how many times each variant of a strongly connected component fires so that a cycle
 * meets its demand, using an ojalgo integer model. search first polls the control and rejects
 * bounds TrinityExactCycleBalanceBounds proves contradictory. It then builds one integer variable
 * per variant and one constraint row per demanded net change and per balance key, adding a
 * non-negative external variable to each balance row of a producible input. After solving, plan
 * rebuilds the counts and net changes in BigInteger and rechecks every row before reporting
 * Success.
 */
package com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.joint.search;

import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.TrinityAlgorithmResult;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.TrinityPlanningControl;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.TrinityPlanningMode;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.TrinityCycleDemand;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.joint.TrinityJointCyclePlan;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.mip.bounds.TrinityExactCycleBalanceBounds;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.mip.model.TrinityCycleFeasibilityRequest;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.mip.template.TrinityMipCoefficientTemplate;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.topology.TrinityStronglyConnectedComponent;
import com.cyledex.data_energistics.common.crafting.trinity.planning.graph.TrinityPatternVariant;
import com.cyledex.data_energistics.common.crafting.trinity.planning.plan.TrinityPlanQuality;
import com.cyledex.data_energistics.util.FastUtilCollections;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectSet;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

import org.ojalgo.optimisation.ExpressionsBasedModel;
import org.ojalgo.optimisation.Optimisation;
import org.ojalgo.optimisation.Variable;

/**
 * Integer search for the firing counts of a cycle's variants. Rows: each required net change
 * (net >= bound) and each key's final balance (available + net >= bound); a producible input may
 * instead be topped up from outside. OPTIMAL mode minimises the outside supply first, then the
 * total firings; FEASIBLE mode minimises their sum once. Every answer is checked again in exact
 * integers, since the solver works in floating point.
 */
public final class TrinityJointCycleSearch {
    private TrinityJointCycleSearch() {
    }

    public static TrinityJointCycleSearch create() {
        return new TrinityJointCycleSearch();
    }

    /**
     * Returns Stopped before any work if the control asks, Infeasible when the exact bounds or the
     * solver rule out every count, and otherwise a plan that has passed the exact recheck.
     */
    public TrinityAlgorithmResult<TrinityJointCyclePlan> search(
            TrinityStronglyConnectedComponent component,
            TrinityCycleDemand demand,
            Object2ObjectMap<AEKey, BigInteger> available,
            ObjectSet<AEKey> producibleInputs,
            int maxSearchStates,
            TrinityPlanningMode mode,
            TrinityPlanningControl control,
            TrinityMipCoefficientTemplate coefficientTemplate) {
        var stopped = TrinityAlgorithmResult.<TrinityJointCyclePlan>stopped(control);
        if (stopped != null) {
            return stopped;
        }
        var variants = component.cycleVariants();
        var box = TrinityFiringBox.free(variants);
        var request = new TrinityCycleFeasibilityRequest(variants, box.bounds(), coefficientTemplate, demand,
                available, producibleInputs, false);
        if (TrinityExactCycleBalanceBounds.contradictory(request)) {
            return new TrinityAlgorithmResult.Infeasible<>("Contradictory cycle balance bounds");
        }

        var model = new ExpressionsBasedModel();
        // The iteration cap comes from maxSearchStates, raised to at least 1, so zero or a
        // negative value still allows one iteration; a solve cut short without a feasible answer
        // reaches failed and becomes SEARCH_LIMIT.
        model.options.iterations_abort = Math.max(1, maxSearchStates);
        var firings = new ObjectArrayList<Variable>();
        for (int index = 0; index < variants.size(); index++) {
            var bounds = box.bounds().get(variants.get(index));
            // With the free box every variant starts at a lower bound of zero and has no upper
            // bound, so the upper branch is skipped.
            var firing = model.newVariable("firing" + index).integer(true).lower(new BigDecimal(bounds.lowerInclusive()));
            if (bounds.upperInclusive() != null) {
                firing.upper(new BigDecimal(bounds.upperInclusive()));
            }
            firings.add(firing);
        }
        var externals = new ObjectArrayList<Variable>();
        int row = 0;
        for (var bound : demand.requiredNetChangeLowerBounds().entrySet()) {
            // Row names share one counter with the balance rows, so every expression name is
            // unique. Each coefficient term indexes firings by variant position, which works
            // because firings was filled in variant order.
            var expression = model.newExpression("required" + row++).lower(new BigDecimal(bound.getValue()));
            coefficientTemplate.coefficients(bound.getKey())
                    .forEach(term -> expression.set(firings.get(term.variantIndex()), new BigDecimal(term.value())));
        }
        // The balance keys are every key the template touches plus every key with a final balance
        // bound, each once.
        for (var key : balanceKeys(demand, coefficientTemplate)) {
            // Example: a final bound of 5 with 2 available gives net >= 3; with 8 available it
            // gives net >= -3, so the firings may consume up to 3 of the stock.
            var expression = model.newExpression("balance" + row++).lower(new BigDecimal(finalNetLowerBound(demand, available, key)));
            coefficientTemplate.coefficients(key)
                    .forEach(term -> expression.set(firings.get(term.variantIndex()), new BigDecimal(term.value())));
            // The external variable enters with coefficient 1, so the row reads net + external >=
            // bound and outside supply may cover any shortfall of that key; other keys get no such
            // slack.
            if (producibleInputs.contains(key)) {
                var external = model.newVariable("external" + externals.size()).integer(true).lower(BigDecimal.ZERO);
                expression.set(external, BigDecimal.ONE);
                externals.add(external);
            }
        }

        Optimisation.Result result;
        // The two-stage objective runs only when there is outside supply to minimise; OPTIMAL mode
        // with no producible balance key falls through to the single solve below.
        if (mode == TrinityPlanningMode.OPTIMAL && !externals.isEmpty()) {
            externals.forEach(external -> external.weight(BigDecimal.ONE));
            // Only the externals carry weight in this solve, so the firings are unconstrained by
            // the objective and the least total outside supply is found.
            result = model.minimise();
            if (!result.getState().isFeasible()) {
                return failed(result);
            }
            // The control is polled again between the two solves, since the second one is a full
            // solve.
            stopped = TrinityAlgorithmResult.stopped(control);
            if (stopped != null) {
                return stopped;
            }
            // The first optimum is rounded to an integer and kept as a cap, so the second solve
            // cannot trade more outside supply for fewer firings. Example: a first value of
            // 3.0000001 gives a cap of 3.
            var cap = model.newExpression("externalCap").upper(BigDecimal.valueOf(result.getValue()).setScale(0, RoundingMode.HALF_UP));
            externals.forEach(external -> {
                cap.set(external, BigDecimal.ONE);
                // With the external weights at zero, only the firings count in the objective,
                // while the cap still bounds the externals' total.
                external.weight(BigDecimal.ZERO);
            });
            firings.forEach(firing -> firing.weight(BigDecimal.ONE));
            var capped = model.minimise();
            if (!capped.getState().isFeasible()) {
                return failed(capped);
            }
            // The result stays optimal only when both solves proved optimality; otherwise it is
            // downgraded to FEASIBLE, which gives FEASIBLE quality below.
            result = capped.getState().isOptimal() && result.getState().isOptimal()
                    ? capped : new Optimisation.Result(Optimisation.State.FEASIBLE, capped);
        } else {
            // One solve on the plain sum of firings and externals, so one unit of outside supply
            // weighs the same as one firing.
            firings.forEach(firing -> firing.weight(BigDecimal.ONE));
            externals.forEach(external -> external.weight(BigDecimal.ONE));
            result = model.minimise();
            if (!result.getState().isFeasible()) {
                return failed(result);
            }
        }
        // PROVED_OPTIMAL needs both OPTIMAL mode and an optimal final state; FEASIBLE mode always
        // reports FEASIBLE, even when the solver proved optimality.
        return plan(variants, result, demand, available, producibleInputs, coefficientTemplate,
                mode == TrinityPlanningMode.OPTIMAL && result.getState().isOptimal()
                        ? TrinityPlanQuality.PROVED_OPTIMAL : TrinityPlanQuality.FEASIBLE);
    }

    private static TrinityAlgorithmResult<TrinityJointCyclePlan> failed(Optimisation.Result result) {
        // Only INFEASIBLE counts as a proof that no counts exist; any other non-feasible state is
        // reported as a search limit.
        return result.getState() == Optimisation.State.INFEASIBLE
                ? new TrinityAlgorithmResult.Infeasible<>("No firing counts balance the cycle")
                : new TrinityAlgorithmResult.Stopped<>(TrinityAlgorithmResult.StopReason.SEARCH_LIMIT);
    }

    private static TrinityAlgorithmResult<TrinityJointCyclePlan> plan(
            ObjectList<TrinityPatternVariant> variants,
            Optimisation.Result result,
            TrinityCycleDemand demand,
            Object2ObjectMap<AEKey, BigInteger> available,
            ObjectSet<AEKey> producibleInputs,
            TrinityMipCoefficientTemplate coefficientTemplate,
            TrinityPlanQuality quality) {
        var firings = new Object2ObjectLinkedOpenHashMap<TrinityPatternVariant, BigInteger>();
        var netChange = new Object2ObjectLinkedOpenHashMap<AEKey, BigInteger>();
        for (int index = 0; index < variants.size(); index++) {
            var variant = variants.get(index);
            // The firing variables were added to the model first, so their solution index is the variant's.
            var count = result.get(index).setScale(0, RoundingMode.HALF_UP).toBigIntegerExact();
            firings.put(variant, count);
            // The union of input and output keys counts a key on both sides once, through
            // variant.net. Example: a net of -2 fired 3 times adds -6 for that key.
            var keys = new ObjectLinkedOpenHashSet<AEKey>(variant.inputs().keySet());
            keys.addAll(variant.outputs().keySet());
            for (var key : keys) {
                netChange.merge(key, variant.net(key).multiply(count), BigInteger::add);
            }
        }
        // The required rows are rechecked without outside supply, matching how the model built
        // them.
        for (var bound : demand.requiredNetChangeLowerBounds().entrySet()) {
            if (netChange.getOrDefault(bound.getKey(), BigInteger.ZERO).compareTo(bound.getValue()) < 0) {
                return new TrinityAlgorithmResult.Infeasible<>("The solver's firing counts do not hold exactly");
            }
        }
        var externalInputs = new Object2ObjectLinkedOpenHashMap<AEKey, BigInteger>();
        for (var key : balanceKeys(demand, coefficientTemplate)) {
            // The shortfall is what outside supply must add. Example: a bound of 5, 2 available
            // and a net of 1 give a shortfall of 2. A positive shortfall on a non-producible key
            // means the rounded counts break a row.
            var shortfall = finalNetLowerBound(demand, available, key).subtract(netChange.getOrDefault(key, BigInteger.ZERO));
            if (shortfall.signum() > 0) {
                if (!producibleInputs.contains(key)) {
                    return new TrinityAlgorithmResult.Infeasible<>("The solver's firing counts do not hold exactly");
                }
                // Only positive shortfalls are recorded, and they are recomputed exactly here
                // rather than read from the solver's external variables.
                externalInputs.put(key, shortfall);
            }
        }
        return new TrinityAlgorithmResult.Success<>(new TrinityJointCyclePlan(FastUtilCollections.immutableMap(firings),
                FastUtilCollections.immutableMap(netChange), FastUtilCollections.immutableMap(externalInputs), quality));
    }

    private static ObjectLinkedOpenHashSet<AEKey> balanceKeys(TrinityCycleDemand demand, TrinityMipCoefficientTemplate template) {
        // A linked set gives the rows and the recheck the same key order, and drops any key that
        // appears in both sources.
        var keys = new ObjectLinkedOpenHashSet<AEKey>(template.touchedKeys());
        keys.addAll(demand.finalBalanceLowerBounds().keySet());
        return keys;
    }

    /** The final balance row as a bound on the net change: required balance minus stock on hand. */
    private static BigInteger finalNetLowerBound(TrinityCycleDemand demand, Object2ObjectMap<AEKey, BigInteger> available, AEKey key) {
        return demand.finalBalanceLowerBounds().getOrDefault(key, BigInteger.ZERO)
                .subtract(available.getOrDefault(key, BigInteger.ZERO));
    }
}
