/*
 * Holds long arithmetic that saturates at Long.MAX_VALUE instead of wrapping around to a negative
 * value.
 */
package com.cyledex.data_energistics.util;

import org.jspecify.annotations.NullMarked;

/**
 * Overflow-safe arithmetic on raw amounts.
 */
@NullMarked
public final class AmountMath {
    /**
     * Private, so the class only serves its static helper.
     */
    private AmountMath() {
    }

    /**
     * Adds two amounts that are zero or more, clamping at Long.MAX_VALUE instead of wrapping, so
     * stepping up a near-maximum amount stays at the maximum.
     */
    public static long addNonNegative(long amount, long addend) {
        // Both are non-negative, so the sum can only overflow upwards.
        return amount > Long.MAX_VALUE - addend ? Long.MAX_VALUE : amount + addend;
    }
}
