/*
 * Turns a calculation's work units, penalty and flags into concrete costs. These are AE energy,
 * experience levels with their point total, and three grid resources that are nonzero only with
 * unrestricted types. All arithmetic uses BigDecimal and rounds each amount up. Any amount that
 * does not fit in a long throws ArithmeticException.
 */
package com.cyledex.data_energistics.common.anvil.payment;

import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.integration.ae.ae2.key.DataFlowKey;
import com.cyledex.data_energistics.integration.ae.ae2.key.EchoKey;
import com.cyledex.data_energistics.integration.ae.ae2.key.ExperienceKey;
import com.cyledex.data_energistics.integration.ae.ae2.key.StellarFluxKey;

import it.unimi.dsi.fastutil.objects.Object2LongLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

public record DigitalAnvilCost(
        long energy,
        long experienceLevels,
        long experiencePoints,
        long dataFlow,
        long stellarFlux,
        long echo
) {
    public static final DigitalAnvilCost ZERO = new DigitalAnvilCost(0, 0, 0, 0, 0, 0);

    public static DigitalAnvilCost calculate(
            long base,
            double penalty,
            boolean unrestrictedTypes,
            int boost,
            int copiedEnchantments,
            int copiedLevels
    ) {
        // Multipliers are in hundredths: 5% per boost level and 3% per copied enchantment, times
        // 1.10 with unrestricted types. E.g. boost 2 and one copy give 1.10 * 1.10 * 1.03 =
        // 1.2463.
        BigDecimal levelMultiplier = BigDecimal.valueOf(100L + 5L * boost, 2);
        BigDecimal copyMultiplier = BigDecimal.valueOf(100L + 3L * copiedEnchantments, 2);
        BigDecimal multiplier = (unrestrictedTypes ? BigDecimal.valueOf(110L, 2) : BigDecimal.ONE)
                .multiply(levelMultiplier)
                .multiply(copyMultiplier);
        // Energy = 1600 * (1 + 0.75 * penalty) * multiplier; e.g. penalty 2.5 and multiplier 1
        // give 1600 * 2.875 = 4600.
        BigDecimal energy = BigDecimal.valueOf(1600)
                .multiply(BigDecimal.ONE.add(BigDecimal.valueOf(penalty).multiply(BigDecimal.valueOf(75L, 2))))
                .multiply(multiplier);
        // Levels = ceil((base + penalty) * 0.5 * multiplier); e.g. base 7, penalty 3, multiplier 1
        // give 5.
        long levels = ceil(BigDecimal.valueOf(base).add(BigDecimal.valueOf(penalty))
                .multiply(BigDecimal.valueOf(5L, 1))
                .multiply(multiplier));
        // Data flow is 5% of energy and exists only with unrestricted types. Stellar flux (3% of
        // it, only with a boost) and echo (2% per copied level) derive from it, so all three are
        // zero without that upgrade.
        BigDecimal flow = unrestrictedTypes ? energy.multiply(BigDecimal.valueOf(5L, 2)) : BigDecimal.ZERO;
        return new DigitalAnvilCost(
                ceil(energy),
                levels,
                pointsForLevels(levels),
                ceil(flow),
                boost > 0 ? ceil(flow.multiply(BigDecimal.valueOf(3L, 2))) : 0,
                copiedEnchantments > 0 ? ceil(flow.multiply(BigDecimal.valueOf(2L * copiedLevels, 2))) : 0
        );
    }

    /**
     * Insertion-ordered map of the positive non-energy amounts. Energy is paid separately, and
     * experience is charged in points rather than levels.
     */
    public Object2LongMap<AEKey> resources() {
        var resources = new Object2LongLinkedOpenHashMap<AEKey>();
        if (experiencePoints > 0) {
            resources.put(ExperienceKey.of(), experiencePoints);
        }
        if (dataFlow > 0) {
            resources.put(DataFlowKey.of(), dataFlow);
        }
        if (stellarFlux > 0) {
            resources.put(StellarFluxKey.of(), stellarFlux);
        }
        if (echo > 0) {
            resources.put(EchoKey.of(), echo);
        }
        return resources;
    }

    // Total experience points needed to reach the given level from zero
    private static long pointsForLevels(long levels) {
        BigInteger level = BigInteger.valueOf(levels);
        BigInteger square = level.multiply(level);
        BigInteger points;
        // Piecewise level-to-points formula; e.g. 30 levels give (4500 - 2430 + 720) / 2 = 1395
        // points.
        if (levels <= 16) {
            points = square.add(level.multiply(BigInteger.valueOf(6)));
        } else if (levels <= 31) {
            points = square.multiply(BigInteger.valueOf(5))
                    .subtract(level.multiply(BigInteger.valueOf(81)))
                    .add(BigInteger.valueOf(720))
                    .divide(BigInteger.TWO);
        } else {
            points = square.multiply(BigInteger.valueOf(9))
                    .subtract(level.multiply(BigInteger.valueOf(325)))
                    .add(BigInteger.valueOf(4440))
                    .divide(BigInteger.TWO);
        }
        // Throws ArithmeticException when the total exceeds a long.
        return points.longValueExact();
    }

    private static long ceil(BigDecimal value) {
        // Rounds up to a whole unit; longValueExact throws if the value is out of long range.
        return value.setScale(0, RoundingMode.CEILING).longValueExact();
    }
}
