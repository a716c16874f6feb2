/*
 * Models one variant's inclusive firing range, checked on construction so every instance holds 0 ≤
 * lower ≤ upper or has an open upper end.
 */
package com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.mip.model;

import java.math.BigInteger;

import org.jspecify.annotations.Nullable;

/** Inclusive firing range of one variant; a null upper end is unbounded. */
public record TrinityFiringBounds(BigInteger lowerInclusive, @Nullable BigInteger upperInclusive) {
    public static final TrinityFiringBounds FREE = new TrinityFiringBounds(BigInteger.ZERO, null);

    public TrinityFiringBounds {
        // Rejects (-1, null) and (3, 2), while (2, 2) passes.
        if (lowerInclusive.signum() < 0 || upperInclusive != null && upperInclusive.compareTo(lowerInclusive) < 0) {
            throw new IllegalArgumentException("Trinity firing bounds must be a non-empty range of non-negative counts");
        }
    }

    /**
     * A null upper end is never fixed, since equals(null) is false.
     */
    public boolean fixed() {
        return lowerInclusive.equals(upperInclusive);
    }
}
