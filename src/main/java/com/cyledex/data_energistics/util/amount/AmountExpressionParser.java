/*
 * Evaluates typed amount expressions into a BigDecimal and converts the result to the numeric form
 * the caller asks for. Expressions may use +, -, *, /, ^, parentheses, implicit multiplication,
 * scientific notation and k/m/g/t/p/e suffixes. Each public method goes through evaluate, which
 * builds a fresh Parser and turns any IllegalArgumentException or ArithmeticException into an
 * empty result. The Parser is recursive descent: expression calls term, term calls unary, unary
 * calls power, and power calls primary, all advancing one shared offset. Integer methods divide
 * with unlimited precision, so a quotient such as 1/3 that never terminates fails; the floating
 * methods round at DECIMAL128.
 */
package com.cyledex.data_energistics.util.amount;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.util.Locale;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.OptionalLong;

import org.jspecify.annotations.NullMarked;

@NullMarked
public final class AmountExpressionParser {
    private AmountExpressionParser() {
    }

    /**
     * Accepts only whole amounts from 1 to Long.MAX_VALUE, so "0", "-3" and "2.5" all give empty.
     */
    public static OptionalLong parse(String text) {
        return parseLong(text, 1L, Long.MAX_VALUE);
    }

    public static Optional<BigInteger> parseUnboundedPositiveInteger(String text) {
        var expression = evaluate(text, MathContext.UNLIMITED);
        if (expression.isEmpty()) return Optional.empty();
        var value = expression.get().stripTrailingZeros();
        // Stripping trailing zeros lets integral results with a scale pass, e.g. "1.50*2"
        // evaluates to 3.00, which becomes 3 with scale 0. A positive scale after stripping means
        // a real fraction. Zero and negative values are rejected by signum.
        if (value.signum() <= 0 || value.scale() > 0) return Optional.empty();
        try {
            return Optional.of(value.toBigIntegerExact());
        } catch (ArithmeticException exception) {
            return Optional.empty();
        }
    }

    /**
     * The expression counts units, and the product must be an integer in [0, Long.MAX_VALUE]. For
     * example, "1.5" with amountPerUnit 1000 gives 1500, but "0.0005" with 1000 gives 0.5, which
     * is rejected.
     */
    public static OptionalLong parseStockAmount(String text, long amountPerUnit) {
        if (amountPerUnit <= 0) {
            throw new IllegalArgumentException("Amount per unit must be positive");
        }
        var expression = evaluate(text, MathContext.UNLIMITED);
        return expression.map(value -> boundedLong(
                        value.multiply(BigDecimal.valueOf(amountPerUnit)),
                        0,
                        Long.MAX_VALUE))
                .orElseGet(OptionalLong::empty);
    }

    public static OptionalLong parseLong(String text, long min, long max) {
        if (min > max) {
            throw new IllegalArgumentException("Minimum amount exceeds maximum");
        }
        var expression = evaluate(text, MathContext.UNLIMITED);
        return expression.map(value -> boundedLong(value, min, max)).orElseGet(OptionalLong::empty);
    }

    public static OptionalInt parseInt(String text, int min, int max) {
        var value = parseLong(text, min, max);
        // The cast cannot truncate because boundedLong has already held the value inside the int
        // bounds, widened to long.
        return value.isPresent() ? OptionalInt.of((int) value.getAsLong()) : OptionalInt.empty();
    }

    public static OptionalDouble parseDouble(String text) {
        var expression = evaluate(text, MathContext.DECIMAL128);
        if (expression.isEmpty()) return OptionalDouble.empty();
        var value = expression.get().doubleValue();
        // doubleValue overflows to infinity for huge results such as "10^400", and those are
        // reported as empty.
        return Double.isFinite(value) ? OptionalDouble.of(value) : OptionalDouble.empty();
    }

    public static Optional<Float> parseFloat(String text) {
        var expression = evaluate(text, MathContext.DECIMAL128);
        if (expression.isEmpty()) return Optional.empty();
        var value = expression.get().floatValue();
        return Float.isFinite(value) ? Optional.of(value) : Optional.empty();
    }

    /**
     * NumberFormatException from a malformed literal such as "1.2.3" is an
     * IllegalArgumentException, so it is caught here too.
     */
    private static Optional<BigDecimal> evaluate(String text, MathContext divisionContext) {
        try {
            return Optional.of(new Parser(text, divisionContext).parse());
        } catch (IllegalArgumentException | ArithmeticException exception) {
            return Optional.empty();
        }
    }

    private static OptionalLong boundedLong(BigDecimal value, long min, long max) {
        // The range is checked before longValueExact, so that call never overflows. The scale test
        // rejects fractions: 2.50 strips to 2.5 with scale 1 and is rejected, while 2.00 strips to
        // 2 and is accepted.
        if (value.compareTo(BigDecimal.valueOf(min)) < 0
                || value.compareTo(BigDecimal.valueOf(max)) > 0
                || value.stripTrailingZeros().scale() > 0) {
            return OptionalLong.empty();
        }
        return OptionalLong.of(value.longValueExact());
    }

    private static final class Parser {
        private final String source;
        private final MathContext divisionContext;
        private int offset;

        Parser(String text, MathContext divisionContext) {
            this.divisionContext = divisionContext;
            // Trims the text and drops one leading "=". Only space characters are then removed, so
            // "2 3" becomes "23" rather than an implicit product. Lowercasing lets "1K" and "1E3"
            // parse.
            var normalized = text.trim();
            if (normalized.startsWith("=")) normalized = normalized.substring(1);
            source = normalized.replace(" ", "")
                    .toLowerCase(Locale.ROOT);
        }

        BigDecimal parse() {
            var value = expression();
            // Any unconsumed text fails the whole parse. For example, "2)" stops before ")".
            if (offset != source.length()) throw new IllegalArgumentException();
            return value;
        }

        /**
         * Addition and subtraction fold left to right, so "10-2-3" is 5.
         */
        BigDecimal expression() {
            var value = term();
            while (offset < source.length()) {
                var operator = source.charAt(offset);
                if (operator == '+') {
                    offset++;
                    value = value.add(term());
                } else if (operator == '-') {
                    offset++;
                    value = value.subtract(term());
                } else {
                    return value;
                }
            }
            return value;
        }

        /**
         * A digit, "." or "(" directly after a factor means multiplication at the same precedence
         * as "*". For example, "2(3+1)" is 8 and "(2)(3)" is 6. Division by zero throws
         * ArithmeticException, which evaluate maps to empty.
         */
        BigDecimal term() {
            var value = unary();
            while (offset < source.length()) {
                var operator = source.charAt(offset);
                if (operator == '*') {
                    offset++;
                    value = value.multiply(unary());
                } else if (operator == '/') {
                    offset++;
                    var divisor = unary();
                    if (divisor.signum() == 0) throw new ArithmeticException();
                    value = value.divide(divisor, divisionContext);
                } else if (operator == '(' || Character.isDigit(operator) || operator == '.') {
                    value = value.multiply(unary());
                } else {
                    return value;
                }
            }
            return value;
        }

        /**
         * Signs recurse, so "--5" is 5. Because unary wraps power, "-2^2" is -(2^2), which is -4.
         */
        BigDecimal unary() {
            if (offset < source.length() && (source.charAt(offset) == '+' || source.charAt(offset) == '-')) {
                var negative = source.charAt(offset++) == '-';
                var value = unary();
                return negative ? value.negate() : value;
            }
            return power();
        }

        /**
         * The exponent is read through unary, which reaches power again, so "2^3^2" groups to the
         * right as 2^9 = 512. intValueExact rejects fractional exponents such as "2^0.5", and
         * BigDecimal.pow throws for negative ones such as "2^-1".
         */
        BigDecimal power() {
            var base = primary();
            if (offset < source.length() && source.charAt(offset) == '^') {
                offset++;
                var exponent = unary().intValueExact();
                return base.pow(exponent);
            }
            return base;
        }

        BigDecimal primary() {
            // A parenthesised sub-expression restarts at the lowest precedence and must be closed
            // by ")". Otherwise, as with "(1+2", the parse fails.
            if (offset < source.length() && source.charAt(offset) == '(') {
                offset++;
                var value = expression();
                if (offset >= source.length() || source.charAt(offset++) != ')') {
                    throw new IllegalArgumentException();
                }
                return value;
            }

            var start = offset;
            while (offset < source.length() && (Character.isDigit(source.charAt(offset))
                    || source.charAt(offset) == '.')) {
                offset++;
            }
            if (start == offset) throw new IllegalArgumentException();
            // An "e" counts as a scientific exponent only when a digit or sign follows it. So
            // "2e3" is 2000, while a lone trailing "e" in "2e" falls through to the exa suffix
            // below. "2e+" consumes the sign, finds no digits and fails.
            if (offset < source.length() && source.charAt(offset) == 'e'
                    && offset + 1 < source.length()
                    && (Character.isDigit(source.charAt(offset + 1))
                    || source.charAt(offset + 1) == '+'
                    || source.charAt(offset + 1) == '-')) {
                offset++;
                if (offset < source.length()
                        && (source.charAt(offset) == '+' || source.charAt(offset) == '-')) {
                    offset++;
                }
                var exponentStart = offset;
                while (offset < source.length() && Character.isDigit(source.charAt(offset))) {
                    offset++;
                }
                if (exponentStart == offset) throw new IllegalArgumentException();
            }
            var value = new BigDecimal(source.substring(start, offset));
            if (offset < source.length()) {
                // At most one suffix letter is consumed, for example "1.5k" is 1500. An unknown
                // letter maps to 0 and is left in place, so "5x" later fails the full-consumption
                // check in parse.
                var multiplier = switch (source.charAt(offset)) {
                    case 'k' -> 1_000L;
                    case 'm' -> 1_000_000L;
                    case 'g' -> 1_000_000_000L;
                    case 't' -> 1_000_000_000_000L;
                    case 'p' -> 1_000_000_000_000_000L;
                    case 'e' -> 1_000_000_000_000_000_000L;
                    default -> 0L;
                };
                if (multiplier != 0) {
                    offset++;
                    value = value.multiply(BigDecimal.valueOf(multiplier));
                }
            }
            return value;
        }
    }
}
