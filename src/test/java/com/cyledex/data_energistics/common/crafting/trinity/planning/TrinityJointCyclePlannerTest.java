/*
 * Runs `TrinityJointCyclePlanner` on strongly connected components built from test variants. It
 * checks the firing counts chosen, the net change, outside inputs and plan quality. It also covers
 * infeasible loops, stops for deadline and cancellation, and the exact balance bounds that can
 * refute a request before any search. Each check reads a component from `TrinityCraftingTopology`,
 * or builds one by hand, and passes demand, stock and producible keys to the planner or to a
 * `TrinityCycleFeasibilityRequest`.
 */
package com.cyledex.data_energistics.common.crafting.trinity.planning;

import static com.cyledex.data_energistics.common.crafting.trinity.TestPatterns.amounts;
import static com.cyledex.data_energistics.common.crafting.trinity.TestPatterns.key;
import static com.cyledex.data_energistics.common.crafting.trinity.TestPatterns.variant;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.TrinityAlgorithmResult;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.TrinityPlanningControl;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.TrinityPlanningMode;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.TrinityCycleDemand;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.joint.TrinityJointCyclePlan;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.joint.TrinityJointCyclePlanner;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.joint.search.TrinityFiringBox;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.mip.bounds.TrinityExactCycleBalanceBounds;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.mip.model.TrinityCycleFeasibilityRequest;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.mip.model.TrinityFiringBounds;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.mip.template.TrinityMipCoefficientTemplate;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.topology.TrinityCraftingTopology;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.topology.TrinityStronglyConnectedComponent;
import com.cyledex.data_energistics.common.crafting.trinity.planning.graph.TrinityPatternVariant;
import com.cyledex.data_energistics.common.crafting.trinity.planning.plan.TrinityPlanQuality;

import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectSet;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

class TrinityJointCyclePlannerTest {
    private final AEKey seed = key("seed");
    private final AEKey crystal = key("crystal");
    private final AEKey ore = key("ore");
    private final AEKey dust = key("dust");

    /**
     * Finds the component that holds the seed key, since every cycle in these tests runs through
     * the seed.
     */
    private TrinityStronglyConnectedComponent cycleOf(TrinityPatternVariant... variants) {
        var topology = TrinityCraftingTopology.of(ObjectArrayList.of(variants));
        return topology.components().get(topology.componentByKey().getInt(seed));
    }

    /**
     * Runs in OPTIMAL mode with no cancellation or deadline, so only the model decides the result.
     */
    private TrinityAlgorithmResult<TrinityJointCyclePlan> plan(TrinityStronglyConnectedComponent component,
            TrinityCycleDemand demand, Object2ObjectMap<AEKey, BigInteger> available, ObjectSet<AEKey> producible) {
        return TrinityJointCyclePlanner.create().plan(component, demand, available, producible, 10_000,
                TrinityPlanningMode.OPTIMAL, TrinityPlanningControl.unbounded());
    }

    @Test
    void seedCycleIsBalancedWithTheFewestFirings() {
        // A seed and an ore grow two crystals; a crystal is turned back into a seed. The seed on
        // hand must be returned, and three crystals are wanted.
        var grow = variant(amounts(seed, 1, ore, 1), amounts(crystal, 2));
        // With grow fired x times and replant y times, the seed row 1 − x + y ≥ 1 gives y ≥ x. The
        // crystal row 2x − y ≥ 3 with y = x gives x ≥ 3, so the least is 3 each.
        var replant = variant(amounts(crystal, 1), amounts(seed, 1));
        var component = cycleOf(grow, replant);
        assertEquals(ObjectOpenHashSet.of(seed, crystal), component.keys());

        var result = plan(component, new TrinityCycleDemand(amounts(crystal, 3), amounts(seed, 1)),
                amounts(seed, 1, ore, 10), new ObjectOpenHashSet<>());

        var plan = assertInstanceOf(TrinityAlgorithmResult.Success.class, result).value();
        var cycle = (TrinityJointCyclePlan) plan;
        assertEquals(BigInteger.valueOf(3), cycle.firings().get(grow));
        assertEquals(BigInteger.valueOf(3), cycle.firings().get(replant));
        // Three firings each: seed −3 + 3 = 0, ore −3, and crystal 6 − 3 = 3.
        assertEquals(amounts(seed, 0, ore, -3, crystal, 3), cycle.netChange());
        assertTrue(cycle.externalInputs().isEmpty());
        // OPTIMAL mode with no limits lets the planner prove the firing count is the least.
        assertEquals(TrinityPlanQuality.PROVED_OPTIMAL, cycle.quality());
    }

    @Test
    void missingSeedIsBoughtInWhenProducible() {
        var toCrystal = variant(amounts(seed, 1), amounts(crystal, 1));
        var toSeed = variant(amounts(crystal, 1), amounts(seed, 1));
        var demand = new TrinityCycleDemand(amounts(crystal, 1), amounts());

        // There is no stock, but the seed is marked producible, so the planner may bring it in
        // from outside.
        var result = plan(cycleOf(toCrystal, toSeed), demand, amounts(), ObjectOpenHashSet.of(seed));

        var cycle = (TrinityJointCyclePlan) assertInstanceOf(TrinityAlgorithmResult.Success.class, result).value();
        // One seed bought in, fired once through `toCrystal`, meets the demand. Turning the
        // crystal back into a seed would use up the crystal that is wanted.
        assertEquals(amounts(seed, 1), cycle.externalInputs());
        assertEquals(BigInteger.ONE, cycle.firings().get(toCrystal));
        assertEquals(BigInteger.ZERO, cycle.firings().get(toSeed));
    }

    @Test
    void aCatalystOnBothSidesOfAPatternCountsOnce() {
        // Two seeds and an ore give a crystal and a seed back; a crystal gives two seeds. Two seeds make two crystals.
        var smelt = variant(amounts(seed, 2, ore, 1), amounts(seed, 1, crystal, 1));
        var sprout = variant(amounts(crystal, 1), amounts(seed, 2));
        var result = plan(cycleOf(smelt, sprout), new TrinityCycleDemand(amounts(crystal, 2), amounts()),
                amounts(seed, 2, ore, 10), new ObjectOpenHashSet<>());

        var cycle = (TrinityJointCyclePlan) assertInstanceOf(TrinityAlgorithmResult.Success.class, result).value();
        // The net change equals two `smelt` firings and no `sprout`: seed −4 + 2 = −2, ore −2 and
        // crystal +2. The seed that comes back from each firing offsets part of its input.
        assertEquals(amounts(seed, -2, ore, -2, crystal, 2), cycle.netChange());
    }

    @Test
    void losslessLoopCannotCreateOutput() {
        // Two-key loop: the crystal row and the seed row are opposite, so the bounds refute it
        // before any search.
        var toCrystal = variant(amounts(seed, 1), amounts(crystal, 1));
        var toSeed = variant(amounts(crystal, 1), amounts(seed, 1));
        var pair = cycleOf(toCrystal, toSeed);
        var demand = new TrinityCycleDemand(amounts(crystal, 1), amounts());
        // Crystal row x − y ≥ 1 and seed row y − x ≥ 0 add up to 0 ≥ 1, so the bounds refute it.
        assertTrue(TrinityExactCycleBalanceBounds.contradictory(request(pair, demand, amounts())));
        assertInstanceOf(TrinityAlgorithmResult.Infeasible.class, plan(pair, demand, amounts(), new ObjectOpenHashSet<>()));

        // Three-key loop: no two rows are parallel, so only the search proves it infeasible.
        var toDust = variant(amounts(crystal, 1), amounts(dust, 1));
        var dustToSeed = variant(amounts(dust, 1), amounts(seed, 1));
        var triple = cycleOf(toCrystal, toDust, dustToSeed);
        var dustDemand = new TrinityCycleDemand(amounts(dust, 1), amounts());
        // The rows crystal x − a, dust a − b and seed b − x add up to 0, yet dust needs at least
        // 1. Since no pair of rows refutes this alone, the bounds let it through.
        assertFalse(TrinityExactCycleBalanceBounds.contradictory(request(triple, dustDemand, amounts())));
        // The search then fails to find any firing counts and reports Infeasible.
        assertInstanceOf(TrinityAlgorithmResult.Infeasible.class,
                plan(triple, dustDemand, amounts(), new ObjectOpenHashSet<>()));
    }

    /**
     * Builds a control from two suppliers, so a test can decide when cancellation or the deadline
     * is reported.
     */
    private static TrinityPlanningControl control(java.util.function.BooleanSupplier cancel,
            java.util.function.BooleanSupplier deadline) {
        return new TrinityPlanningControl() {
            @Override
            public boolean cancellationRequested() {
                return cancel.getAsBoolean();
            }

            @Override
            public boolean deadlineExceeded() {
                return deadline.getAsBoolean();
            }
        };
    }

    @Test
    void deadlineBetweenSolvesStopsAndAFeasibleSearchClaimsNoProof() {
        var toCrystal = variant(amounts(seed, 1), amounts(crystal, 1));
        var toSeed = variant(amounts(crystal, 1), amounts(seed, 1));
        var demand = new TrinityCycleDemand(amounts(crystal, 1), amounts());
        // The deadline passes after the first poll, i.e. once the least outside input is known.
        var polls = new int[1];
        // The first poll sees 0 > 0 and returns false. Every later poll returns true.
        var late = control(() -> false, () -> polls[0]++ > 0);
        // The stop comes between solves, so no partial plan comes back.
        assertEquals(new TrinityAlgorithmResult.Stopped<>(TrinityAlgorithmResult.StopReason.DEADLINE),
                TrinityJointCyclePlanner.create().plan(cycleOf(toCrystal, toSeed), demand, amounts(),
                        ObjectOpenHashSet.of(seed), 100, TrinityPlanningMode.OPTIMAL, late));

        var feasible = TrinityJointCyclePlanner.create().plan(cycleOf(toCrystal, toSeed), demand, amounts(),
                ObjectOpenHashSet.of(seed), 100, TrinityPlanningMode.FEASIBLE, TrinityPlanningControl.unbounded());
        var cycle = (TrinityJointCyclePlan) assertInstanceOf(TrinityAlgorithmResult.Success.class, feasible).value();
        // FEASIBLE mode still finds the one-seed plan but only claims it is feasible, not proved
        // optimal.
        assertEquals(TrinityPlanQuality.FEASIBLE, cycle.quality());
        assertEquals(amounts(seed, 1), cycle.externalInputs());
    }

    @Test
    void cancelledPlanningStopsBeforeSearching() {
        var component = cycleOf(variant(amounts(seed, 1), amounts(crystal, 2)), variant(amounts(crystal, 1), amounts(seed, 1)));
        var cancelled = control(() -> true, () -> false);
        var result = TrinityJointCyclePlanner.create().plan(component, new TrinityCycleDemand(amounts(crystal, 1), amounts()),
                amounts(seed, 1), new ObjectOpenHashSet<>(), 100, TrinityPlanningMode.OPTIMAL, cancelled);
        // Cancellation is reported before any plan is tried, even though one exists.
        assertEquals(new TrinityAlgorithmResult.Stopped<>(TrinityAlgorithmResult.StopReason.CANCELLED), result);
    }

    @Test
    void boundsFoldFixedFiringsAndRoundTowardTheFeasibleSide() {
        // seed -> 4 crystal. With 10 crystals required: 4x >= 10 gives x >= 3; 5 seeds on hand
        // give x <= 5, so no contradiction.
        var grow = variant(amounts(seed, 1), amounts(crystal, 4));
        // Built by hand as a single-variant component, so the topology builder is not needed.
        var component = new TrinityStronglyConnectedComponent(0, ObjectOpenHashSet.of(seed, crystal), ObjectArrayList.of(grow));
        var demand = new TrinityCycleDemand(amounts(crystal, 10), amounts());
        // Crystal: 4x ≥ 10 rounds up to x ≥ 3, and seed stock gives x ≤ 5, so the range 3..5 is
        // not empty.
        assertFalse(TrinityExactCycleBalanceBounds.contradictory(request(component, demand, amounts(seed, 5))));
        // Two seeds allow at most 2 firings, fewer than the 3 required.
        assertTrue(TrinityExactCycleBalanceBounds.contradictory(request(component, demand, amounts(seed, 2))));

        // Fixing the firing count at 2 moves it to the right-hand side: 8 >= 10 fails.
        var fixed = new TrinityFiringBox(new it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap<>(
                java.util.Map.of(grow, new TrinityFiringBounds(BigInteger.TWO, BigInteger.TWO))));
        var template = TrinityMipCoefficientTemplate.create(component.cycleVariants(), new ObjectArrayList<>(component.keys()));
        // With x fixed at 2, it adds 4 × 2 = 8 crystals to the right-hand side, and 8 ≥ 10 is
        // false. The final `false` keeps the stock rows.
        assertTrue(TrinityExactCycleBalanceBounds.contradictory(new TrinityCycleFeasibilityRequest(component.cycleVariants(),
                fixed.bounds(), template, demand, amounts(seed, 5), new ObjectOpenHashSet<>(), false)));

        // A shortage diagnostic keeps only the required rows, so the stock no longer refutes.
        assertFalse(TrinityExactCycleBalanceBounds.contradictory(new TrinityCycleFeasibilityRequest(component.cycleVariants(),
                TrinityFiringBox.free(component.cycleVariants()).bounds(), template, demand, amounts(seed, 2),
                new ObjectOpenHashSet<>(), true)));
    }

    /**
     * Builds a request with no firing limits and no producible keys, keeping the stock rows, for
     * testing the bounds directly.
     */
    private static TrinityCycleFeasibilityRequest request(TrinityStronglyConnectedComponent component,
            TrinityCycleDemand demand, Object2ObjectMap<AEKey, BigInteger> available) {
        var variants = component.cycleVariants();
        return new TrinityCycleFeasibilityRequest(variants, TrinityFiringBox.free(variants).bounds(),
                TrinityMipCoefficientTemplate.create(variants, new ObjectArrayList<>(component.keys())), demand, available,
                new ObjectOpenHashSet<>(), false);
    }
}
