/*
 * Checks compact amount formatting: at most three significant digits with a magnitude suffix,
 * digits cut rather than rounded, and an exponent once amounts pass the suffixes. The resulting
 * text must parse back to a value that is slightly smaller than the amount, never a larger one.
 */
package com.cyledex.data_energistics.util;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyledex.data_energistics.util.amount.AmountExpressionParser;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class FormattingUtilsTest {
    /**
     * Digits are cut instead of rounded, so 1999 gives 1.99K, not 2K, and 999999 gives 999K. Both
     * long extremes format, including the negative minimum, which has no positive counterpart.
     */
    @ParameterizedTest
    @CsvSource({
            "0, 0",
            "1000, 1K",
            "1500, 1.5K",
            "1999, 1.99K",
            "999999, 999K",
            "9223372036854775807, 9.22E",
            "-1500, -1.5K",
            "-9223372036854775808, -9.22E"
    })
    void countsAreCompactAndNeverRoundedUp(long value, String expected) {
        assertEquals(expected, FormattingUtils.format(value));
    }

    @Test
    void bigAndFractionalAmounts() {
        // Up to just below 10^21 the E suffix (10^18) holds, so 10^21 − 1 still reads 999E; beyond
        // that a power of ten follows the E, as in 2.5E21. Fractions drop trailing zeros and are
        // cut to three significant digits, so 12.345 becomes 12.3.
        assertAll(
                () -> assertEquals("2.5E21", FormattingUtils.format(BigInteger.valueOf(25).multiply(BigInteger.TEN.pow(20)))),
                () -> assertEquals("999E", FormattingUtils.format(BigInteger.TEN.pow(21).subtract(BigInteger.ONE))),
                () -> assertEquals("1E100", FormattingUtils.format(BigInteger.TEN.pow(100))),
                // TrinityStatusAmount passes raw / amountPerUnit in DECIMAL128.
                () -> assertEquals("0.333", FormattingUtils.format(BigDecimal.ONE.divide(BigDecimal.valueOf(3),
                        MathContext.DECIMAL128))),
                () -> assertEquals("1.5", FormattingUtils.format(new BigDecimal("1.500"))),
                () -> assertEquals("12.3", FormattingUtils.format(new BigDecimal("12.345"))));
    }

    @Test
    void formattedTextParsesBackToAtMostTheAmount() {
        for (var text : new String[] {"123456789", "12345678901234567890123", "1000000000000000000"}) {
            var amount = new BigInteger(text);
            var parsed = AmountExpressionParser.parseUnboundedPositiveInteger(FormattingUtils.format(amount))
                    .orElseThrow();
            // The check is parsed ≥ 99% of the amount written without fractions: parsed × 100 ≥
            // amount × 99. The 23-digit text comes out in exponent form, which the parser reads as
            // a power of ten.
            assertTrue(parsed.compareTo(amount) <= 0 && parsed.multiply(BigInteger.valueOf(100)).compareTo(
                    amount.multiply(BigInteger.valueOf(99))) >= 0, text);
        }
    }
}
