/*
 * Configures which statistics a statistics grid entry collects for one grid dimension; every
 * statistic is off by default, all items are accepted and four significant digits are used.
 */
package com.landetia.ltg.common.calc.grid.entries.util.stats;

import com.landetia.ltg.common.calc.grid.Histogram1D;
import com.landetia.ltg.common.calc.grid.dimensions.GridDimensionSingle;
import com.landetia.ltg.common.calc.util.RoundedBigDecimalFunction;

import java.util.function.Predicate;
import java.util.function.Supplier;

import org.immutables.value.Value;

@Value.Immutable
public interface StatisticsGridEntryConfig<T> {

  GridDimensionSingle<T> getGridDimension();

  @Value.Default
  default Predicate<T> getAcceptPredicate() {
    return t -> true;
  }

  @Value.Default
  default boolean isIncludeHistogram() {
    return false;
  }

  /**
   * An empty percentile array adds no percentile columns.
   */
  @Value.Default
  default double[] getPercentiles() {
    return new double[0];
  }

  @Value.Default
  default boolean isIncludeMode() {
    return false;
  }

  @Value.Default
  default boolean isIncludeCount() {
    return false;
  }

  @Value.Default
  default boolean isIncludeMean() {
    return false;
  }

  @Value.Default
  default boolean isIncludeGeometricMean() {
    return false;
  }

  @Value.Default
  default boolean isIncludeMin() {
    return false;
  }

  @Value.Default
  default boolean isIncludeMax() {
    return false;
  }

  @Value.Default
  default int getSignificantDigitCount() {
    return 4;
  }

  default Supplier<Histogram1D<T>> getHistogramSupplier() {
    // Each get() builds a new histogram over the grid dimension with a function returning 1.0 for
    // every input.
    return () -> Histogram1D.of(getGridDimension(), x -> 1.0d);
  }

  @Value.Derived
  default RoundedBigDecimalFunction getPrinter() {
    return RoundedBigDecimalFunction.of(getSignificantDigitCount());
  }

}
