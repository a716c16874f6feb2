/*
 * Clamps BigInteger amounts into AE2's long range.
 */
package com.cyledex.data_energistics.common.crafting.trinity.planning.plan.projection;

import java.math.BigInteger;

/** Projects exact planner amounts onto AE2's long amounts. */
public final class TrinityAe2AmountProjection {
    private static final BigInteger MAX = BigInteger.valueOf(Long.MAX_VALUE);

    private TrinityAe2AmountProjection() {
    }

    /** Amounts beyond Long.MAX_VALUE saturate; negative amounts read as zero. */
    public static long toAe2Amount(BigInteger amount) {
        // After min caps the amount at MAX, longValueExact cannot throw: 2^70 gives
        // Long.MAX_VALUE, and -5 gives 0.
        return amount.signum() <= 0 ? 0L : amount.min(MAX).longValueExact();
    }
}
