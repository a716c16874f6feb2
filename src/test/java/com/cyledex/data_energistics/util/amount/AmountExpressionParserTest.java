/*
 * Pins down the amount expression language by its results: precedence and associativity, k and e
 * suffixes, implicit multiplication, and what each entry point refuses. parse needs a positive
 * whole long. parseStockAmount scales by a unit first. The other entry points differ in division
 * precision and range.
 */
package com.cyledex.data_energistics.util.amount;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.util.Optional;
import java.util.OptionalLong;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

class AmountExpressionParserTest {
    /**
     * Here 2^3^2 groups to the right (2^9 = 512), and unary minus binds looser than ^ (-2^2 + 5 =
     * -4 + 5 = 1). A lone e suffix is 10^18, and 6/4*2 passes through 1.5 yet ends whole.
     */
    @ParameterizedTest
    @CsvSource(delimiter = ';', value = {
            "=2k*3; 6000",
            "1.5e3; 1500",
            "10-2-3; 5",
            "1 + 2 * 3; 7",
            "2^3^2; 512",
            "-2^2 + 5; 1",
            "--3; 3",
            "2(3+1); 8",
            "1K; 1000",
            "2e; 2000000000000000000",
            "6/4*2; 3"
    })
    void evaluatesTypedExpressions(String text, long expected) {
        assertEquals(OptionalLong.of(expected), AmountExpressionParser.parse(text));
    }

    /**
     * The refused texts are zero and negatives, a fractional result, unbalanced brackets, a
     * doubled suffix, division by zero, and negative or fractional powers. Also refused are a tab
     * (spaces are accepted above) and 1e19, which exceeds Long.MAX_VALUE.
     */
    @ParameterizedTest
    @ValueSource(strings = {"", "0", "2.5", "-1", "5)", "(5", "1kk", "2e+", "1/0", "2^-1", "2^0.5", "1\t+1", "k",
            "1e19"})
    void refusesMalformedOrOutOfRangeText(String text) {
        assertTrue(AmountExpressionParser.parse(text).isEmpty(), text);
    }

    /**
     * 1.5 × 1000 = 1500 is whole, but 0.0005 × 1000 = 0.5 is not. Zero is accepted here, unlike in
     * parse, and a zero unit throws.
     */
    @Test
    void stockAmountsScaleByUnitBeforeTheWholeNumberCheck() {
        assertAll(
                () -> assertEquals(OptionalLong.of(1500), AmountExpressionParser.parseStockAmount("1.5", 1000)),
                () -> assertEquals(OptionalLong.of(0), AmountExpressionParser.parseStockAmount("0", 1000)),
                () -> assertTrue(AmountExpressionParser.parseStockAmount("0.0005", 1000).isEmpty()),
                () -> assertThrows(IllegalArgumentException.class,
                        () -> AmountExpressionParser.parseStockAmount("1", 0)));
    }

    @Test
    void divisionPrecisionAndRangeDependOnTheEntryPoint() {
        // Here 1e30 fits the unbounded integer entry point, 1e400 overflows a double, and
        // 3000000000 exceeds Integer.MAX_VALUE. A minimum above the maximum throws.
        assertAll(
                // Unlimited precision refuses 1/3, DECIMAL128 rounds it.
                () -> assertTrue(AmountExpressionParser.parseUnboundedPositiveInteger("1/3").isEmpty()),
                () -> assertEquals(1.0 / 3, AmountExpressionParser.parseDouble("1/3").orElseThrow(), 1e-15),
                () -> assertEquals(Optional.of(BigInteger.TEN.pow(30)),
                        AmountExpressionParser.parseUnboundedPositiveInteger("1e30")),
                () -> assertTrue(AmountExpressionParser.parseDouble("1e400").isEmpty()),
                () -> assertTrue(AmountExpressionParser.parseInt("3000000000", 0, Integer.MAX_VALUE).isEmpty()),
                () -> assertThrows(IllegalArgumentException.class,
                        () -> AmountExpressionParser.parseLong("1", 5, 4)));
    }
}
