/*
 * Refutes a cycle feasibility request using exact integer arithmetic. Each key yields a row
 * sum(coefficient × firings) ≥ bound. Fixed variants are folded into the bound, the row is divided
 * by the gcd of its remaining coefficients, and the row becomes a lower or upper limit on that
 * normalized combination. Rows with the same normalized coefficients share one interval, and an
 * empty interval proves infeasibility. True is a proof; false only means no contradicting pair was
 * found.
 */
package com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.mip.bounds;

import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.mip.model.TrinityCycleFeasibilityRequest;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.mip.model.TrinityFiringBounds;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.mip.template.TrinityMipCoefficientTemplate;

import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenHashSet;

import java.math.BigInteger;

import org.jspecify.annotations.Nullable;

/** Sound integer refutation of linear balance requirements over the cycle's firing counts. */
public final class TrinityExactCycleBalanceBounds {
    private TrinityExactCycleBalanceBounds() {
    }

    /**
     * Returns at the first empty interval; the intervals map lives only for this call.
     */
    public static boolean contradictory(TrinityCycleFeasibilityRequest request) {
        var intervals = new Object2ObjectOpenHashMap<Int2ObjectMap<BigInteger>, Interval>();
        for (var bound : request.demand().requiredNetChangeLowerBounds().entrySet()) {
            if (!include(intervals, request, bound.getKey(), bound.getValue())) {
                return true;
            }
        }

        // Touched keys that have no final lower bound use zero, so their row reads net ≥
        // −available: the cycle cannot consume more than is stored.
        var keys = new ObjectLinkedOpenHashSet<AEKey>(request.coefficientTemplate().touchedKeys());
        keys.addAll(request.demand().finalBalanceLowerBounds().keySet());
        for (AEKey key : keys) {
            // A diagnostic request skips every final-balance row, and a producible input is
            // skipped because outside production could cover it.
            if (request.shortageDiagnostic() || request.producibleInputs().contains(key)) {
                continue;
            }
            // From available + net ≥ finalLower it follows that net ≥ finalLower − available.
            var lowerBound = request.demand().finalBalanceLowerBounds().getOrDefault(key, BigInteger.ZERO)
                    .subtract(request.available().getOrDefault(key, BigInteger.ZERO));
            if (!include(intervals, request, key, lowerBound)) {
                return true;
            }
        }
        return false;
    }

    private static boolean include(
            Object2ObjectOpenHashMap<Int2ObjectMap<BigInteger>, Interval> intervals,
            TrinityCycleFeasibilityRequest request,
            AEKey key,
            BigInteger lowerBound) {
        var terms = new Int2ObjectLinkedOpenHashMap<BigInteger>();
        var divisor = BigInteger.ZERO;
        for (TrinityMipCoefficientTemplate.Coefficient coefficient : request.coefficientTemplate().coefficients(key)) {
            TrinityFiringBounds firingBound = request.firingBounds()
                    .get(request.variants().get(coefficient.variantIndex()));
            // A fixed variant's count, taken as lowerInclusive, is a constant, so its contribution
            // moves to the bound.
            if (firingBound.fixed()) {
                lowerBound = lowerBound.subtract(coefficient.value().multiply(firingBound.lowerInclusive()));
            } else {
                terms.put(coefficient.variantIndex(), coefficient.value());
                // gcd(0, c) = c, so the first free coefficient seeds the divisor.
                divisor = divisor.gcd(coefficient.value().abs());
            }
        }
        // With no free variables the row reads 0 ≥ bound.
        if (terms.isEmpty()) {
            return lowerBound.signum() <= 0;
        }

        // Normalize the row so rows that differ only by a scale share one interval.
        var first = terms.get(terms.firstIntKey());
        // Dividing by ±gcd makes the first term positive, so a row and its negated, scaled copy
        // map to the same key. The term map must not change once it is used as a key.
        var normalizing = first.signum() > 0 ? divisor : divisor.negate();
        for (var term : terms.int2ObjectEntrySet()) {
            term.setValue(term.getValue().divide(normalizing));
        }
        var interval = intervals.computeIfAbsent(terms, ignored -> new Interval());
        // The divisor is positive and division truncates toward zero, so a positive remainder
        // needs +1 to reach the ceiling. Example: bound 5 over coefficients 2, 4 gives 2 r1 → 3,
        // i.e. x0 + 2x1 ≥ 3.
        var division = lowerBound.divideAndRemainder(divisor);
        var ceiling = division[1].signum() > 0 ? division[0].add(BigInteger.ONE) : division[0];
        if (first.signum() > 0) {
            interval.lower = interval.lower == null ? ceiling : interval.lower.max(ceiling);
        } else {
            interval.upper = interval.upper == null ? ceiling.negate() : interval.upper.min(ceiling.negate());
        }
        // A side that is still null is unbounded, so the interval cannot be empty yet.
        return interval.lower == null || interval.upper == null || interval.lower.compareTo(interval.upper) <= 0;
    }

    /**
     * Integer limits on one normalized row; null means unbounded on that side.
     */
    private static final class Interval {
        private @Nullable BigInteger lower;
        private @Nullable BigInteger upper;
    }
}
