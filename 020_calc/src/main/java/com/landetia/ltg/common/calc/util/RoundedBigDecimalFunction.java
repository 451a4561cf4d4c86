package com.landetia.ltg.common.calc.util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.function.Function;

import org.immutables.value.Value;

/**
 * Function capable of transforming doubles into rounded BigDecimal values.
 *
 */
@Value.Immutable
public interface RoundedBigDecimalFunction extends Function<Double,BigDecimal> {
    /**
     * Zero significant digits means unlimited precision in MathContext. A negative count makes
     * MathContext throw IllegalArgumentException.
     */
    static RoundedBigDecimalFunction of(int sigFigCount) {
        return ImmutableRoundedBigDecimalFunction.builder()
                .numSignificantDigits(sigFigCount)
                .build();
    }

    @Value.Default
    default int getNumSignificantDigits() {
        return 4;
    }

    @Value.Derived
    default MathContext getMathContext() {
        // MathContext rounds HALF_UP. Example: 123456.0 at 4 digits becomes 1.235E+5.
        return new MathContext(getNumSignificantDigits());
    }

    @Override
    default BigDecimal apply(final Double x) {
        // valueOf goes through Double.toString, so 0.1 stays 0.1 rather than its binary expansion.
        // NaN or infinity throws NumberFormatException, and a null argument throws
        // NullPointerException.
        return BigDecimal.valueOf(x).round(getMathContext());
    }

    /**
     * Convenience method for stringifying with plain formatting while applying
     * this rounding transformation.  Non-finite values are returned as
     * literal representations like "Infinity."
     *
     * @param x    the value to transform and print
     * @return    a string representing the rounded value of x in plain
     *       format, or Double::toString for non-finite values
     */
    default String toPlainString(final double x) {
        // Checked first because apply would throw on non-finite input.
        if (!Double.isFinite(x)) {
            return Double.toString(x);
        }
        // Example: 123456.0 at 4 digits prints as 123500.
        return apply(x).toPlainString();
    }

    /**
     * Convenience method for stringifying with scientific formatting while applying
     * this rounding transformation.  Non-finite values are returned as
     * literal representations like "Infinity."
     *
     * @param x    the value to transform and print
     * @return    a string representing the rounded value of x in scientific
     *       format, or Double::toString for non-finite values
     */
    default String toScientificString(final double x) {
        if (!Double.isFinite(x)) {
            return Double.toString(x);
        }
        return apply(x).toString();
    }

    /**
     * Convenience method for stringifying with engineering formatting while applying
     * this rounding transformation.  Non-finite values are returned as
     * literal representations like "Infinity."
     *
     * @param x    the value to transform and print
     * @return    a string representing the rounded value of x in engineering
     *       format, or Double::toString for non-finite values
     */
    default String toEngineeringString(final double x) {
        if (!Double.isFinite(x)) {
            return Double.toString(x);
        }
        // The exponent is a multiple of three. Example: 123456.0 at 4 digits prints as 123.5E+3.
        return apply(x).toEngineeringString();
    }

}
