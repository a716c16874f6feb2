/*
 * Turns long, BigInteger and BigDecimal amounts into short strings. The long overload answers
 * small values directly, and every other amount goes through the BigDecimal overload. That
 * overload strips the sign, divides by a thousand per suffix step, and falls back to mantissa and
 * exponent when even the last suffix leaves 1000 or more.
 */
package com.cyledex.data_energistics.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;

import org.jspecify.annotations.NullMarked;

/**
 * Compact amount text for players. Below 1000 a value is shown as is; above, it is scaled to a
 * K, M, G, T, P or E suffix, and from 1000E on it is written as mantissa and exponent, for example
 * 1500 as "1.5K" and 2.5 * 10^21 as "2.5E21". At most three significant digits are kept, always
 * rounded toward zero so an amount never shows larger than it is. AmountExpressionParser reads
 * every result back.
 */
@NullMarked
public final class FormattingUtils {
    /**
     * The index is how many times the value was divided by 1000; the empty first entry leaves
     * values below 1000 without a suffix.
     */
    private static final String[] SUFFIXES = {"", "K", "M", "G", "T", "P", "E"};
    private static final BigDecimal THOUSAND = BigDecimal.valueOf(1000);
    /**
     * Three digits rounded down, so 1999 scales to 1.999 and rounds to 1.99, giving "1.99K" rather
     * than "2.00K".
     */
    private static final MathContext SIGNIFICANT = new MathContext(3, RoundingMode.DOWN);

    private FormattingUtils() {
    }

    public static String format(long value) {
        // Small whole amounts, the common case for slot overlays, skip BigDecimal.
        if (value > -1000 && value < 1000) return Long.toString(value);
        // Larger longs, including Long.MIN_VALUE, convert to BigDecimal exactly before scaling.
        return format(BigDecimal.valueOf(value));
    }

    public static String format(BigInteger value) {
        return format(new BigDecimal(value));
    }

    /**
     * Fractions below 1000 also keep three significant digits: 1/3 shows as "0.333" and 12.345
     * as "12.3".
     */
    public static String format(BigDecimal value) {
        // Any zero, whatever its scale, prints as a plain 0.
        if (value.signum() == 0) return "0";
        // The magnitude is formatted alone, so rounding toward zero is symmetric for negatives.
        if (value.signum() < 0) return "-" + format(value.negate());

        var scaled = value;
        var tier = 0;
        // Stops at the E tier even when scaled is still 1000 or more, so 2.5 * 10^21 ends with
        // scaled at 2500 and tier 6.
        while (tier < SUFFIXES.length - 1 && scaled.compareTo(THOUSAND) >= 0) {
            scaled = scaled.movePointLeft(3);
            tier++;
        }
        // True when the loop ended because the value dropped below 1000, not because the suffixes
        // ran out.
        if (scaled.compareTo(THOUSAND) < 0) {
            // Rounding down cannot carry past 999, so the chosen suffix stays right.
            return plain(scaled.round(SIGNIFICANT)) + SUFFIXES[tier];
        }

        // Rounds the original value, not the scaled one, so the mantissa is taken from the full
        // amount.
        var rounded = value.round(SIGNIFICANT);
        // For 1.23E+21 the precision is 3 and the scale -19, so the exponent is 21.
        var exponent = rounded.precision() - rounded.scale() - 1;
        // Moving the point left by the exponent leaves one digit before it, so for 2.5 * 10^21 the
        // mantissa is 2.50, which prints as "2.5E21".
        return plain(rounded.movePointLeft(exponent)) + "E" + exponent;
    }

    private static String plain(BigDecimal value) {
        // 100000 scales to 100, which stripTrailingZeros turns into 1E+2; toPlainString prints it
        // back as 100, giving "100K".
        return value.stripTrailingZeros().toPlainString();
    }
}
