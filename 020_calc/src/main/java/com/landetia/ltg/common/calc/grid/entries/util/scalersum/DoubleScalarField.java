/*
 * Adds a decimal precision to a scalar field and derives a formatter for its values from it.
 */
package com.landetia.ltg.common.calc.grid.entries.util.scalersum;

import java.util.function.Function;

import org.immutables.value.Value;

@Value.Immutable
public interface DoubleScalarField<T> extends ScalarField<T, Double> {

    @Value.Default
    public default int getNumDecimalPoints() {
        return 4;
    }

    @Override
    @Value.Derived
    public default Function<Double, String> getSerializationStringFunction() {
        // With the default of 4, the format is "%2.4f", so 3.14159 prints as "3.1416".
        final String formatString = String.format("%%2.%df", getNumDecimalPoints());
        return d -> String.format(formatString, d);
    }

}
