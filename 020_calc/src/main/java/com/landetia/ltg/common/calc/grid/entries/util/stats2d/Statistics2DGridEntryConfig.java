/*
 * Configures a two-dimensional statistics grid entry: two required grid dimensions plus defaults
 * that accept every item, leave out histogram fields and keep 4 significant digits. The printer is
 * derived from the digit count rather than set.
 */
package com.landetia.ltg.common.calc.grid.entries.util.stats2d;

import com.landetia.ltg.common.calc.grid.Histogram2D;
import com.landetia.ltg.common.calc.grid.dimensions.GridDimensionSingle;
import com.landetia.ltg.common.calc.util.RoundedBigDecimalFunction;

import java.util.function.Predicate;
import java.util.function.Supplier;

import org.immutables.value.Value;

@Value.Immutable
public interface Statistics2DGridEntryConfig<T> {

    GridDimensionSingle<T> getGridDimensionX();

    GridDimensionSingle<T> getGridDimensionY();

    @Value.Default
    default Predicate<T> getAcceptPredicate() {
        return t -> true;
    }

    @Value.Default
    default boolean isIncludeHistogram() {
        return false;
    }

    @Value.Default
    default int getSignificantDigitCount() {
        return 4;
    }

    default Supplier<Histogram2D<T>> getHistogramSupplier() {
        // Each call builds a new histogram over both dimensions.
        return () -> Histogram2D.of(getGridDimensionX(), getGridDimensionY(), (t) -> 1.0);
    }

    @Value.Derived
    default RoundedBigDecimalFunction getPrinter() {
        // Recomputed from the digit count, e.g. the default 4.
        return RoundedBigDecimalFunction.of(this.getSignificantDigitCount());
    }
}
