/*
 * Collects per-voxel statistics for one grid dimension: accepted items feed both a streaming-stats
 * accumulator and a histogram, and each entry later prints the enabled statistics as strings. The
 * specification built from a config names the columns and each voxel's entry fills them, so both
 * must list the statistics in the same order: count, mean, geometric mean, min, max, mode,
 * percentiles, then histogram pairs.
 */
package com.landetia.ltg.common.calc.grid.entries.util.stats;

import com.landetia.ltg.common.calc.geometry.grid.UniformSampledInterval;
import com.landetia.ltg.common.calc.geometry.grid.Voxel;
import com.landetia.ltg.common.calc.grid.Histogram1D;
import com.landetia.ltg.common.calc.grid.dimensions.VoxelInfo;
import com.landetia.ltg.common.calc.grid.entries.GridEntry;
import com.landetia.ltg.common.calc.grid.entries.GridEntrySpecification;
import com.landetia.ltg.common.calc.util.StreamingStats;

import java.util.LinkedList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.UnaryOperator;

public class StatisticsGridEntry<T> implements GridEntry<T> {

  public static <T> GridEntrySpecification<T> getGridEntrySpecification(
      StatisticsGridEntryConfig<T> statsConfig) {
    return new GridEntrySpecification<T>() {
      @Override
      public BiFunction<Voxel, VoxelInfo, GridEntry<T>> getGridEntryFunction() {
        return (v, g) -> new StatisticsGridEntry<>(statsConfig);
      }

      @Override
      public List<String> getFieldNames() {
        List<String> out = new LinkedList<>();
        // Column names are prefixed with the dimension name, so a dimension named speed with count
        // enabled yields speed_count.
        UnaryOperator<String> labelFunction =
            s -> String.format("%s_%s", statsConfig.getGridDimension().getName(), s);
        if (statsConfig.isIncludeCount()) {
          out.add(labelFunction.apply("count"));
        }
        if (statsConfig.isIncludeMean()) {
          out.add(labelFunction.apply("mean"));
        }
        if (statsConfig.isIncludeGeometricMean()) {
          out.add(labelFunction.apply("gm"));
        }
        if (statsConfig.isIncludeMin()) {
          out.add(labelFunction.apply("min"));
        }
        if (statsConfig.isIncludeMax()) {
          out.add(labelFunction.apply("max"));
        }
        if (statsConfig.isIncludeMode()) {
          out.add(labelFunction.apply("mode"));
        }
        for (double p : statsConfig.getPercentiles()) {
          // Percentiles are truncated to int for the label: 95.0 gives p95 and 99.9 gives p99.
          out.add(labelFunction.apply(String.format("p%d", (int) p)));
        }

        if (statsConfig.isIncludeHistogram()) {
          UniformSampledInterval sampledInterval =
              statsConfig.getGridDimension().getUniformInterval();
          // Each histogram step adds two columns, center then value, so an interval of 10 steps
          // adds 20 names.
          for (int i = 0; i < sampledInterval.getNumberSteps(); i++) {
            out.add(labelFunction.apply(String.format("hist_center_%d", i)));
            out.add(labelFunction.apply(String.format("hist_value_%d", i)));
          }
        }
        return out;
      }
    };
  }


  private final StatisticsGridEntryConfig<T> config;
  private final Histogram1D<T> histogram1D;
  private final StreamingStats streamingStatistics;
  private final Function<Double, String> valuePrinter;

  private StatisticsGridEntry(StatisticsGridEntryConfig<T> config) {
    this.config = config;
    histogram1D = config.getHistogramSupplier().get();
    streamingStatistics = StreamingStats.of();
    valuePrinter = x -> config.getPrinter().toPlainString(x);
  }

  @Override
  public List<String> getFieldValues() {
    List<String> out = new LinkedList<>();
    if (config.isIncludeCount()) {
      out.add(String.format("%d", streamingStatistics.getCount()));
    }
    if (config.isIncludeMean()) {
      out.add(valuePrinter.apply(streamingStatistics.getMean()));
    }
    if (config.isIncludeGeometricMean()) {
      out.add(valuePrinter.apply(streamingStatistics.getGeometricMean()));
    }
    if (config.isIncludeMin()) {
      out.add(valuePrinter.apply(streamingStatistics.getMin()));
    }
    if (config.isIncludeMax()) {
      out.add(valuePrinter.apply(streamingStatistics.getMax()));
    }
    if (config.isIncludeMode()) {
      // Mode and percentiles come from the histogram, while count, mean, geometric mean, min and
      // max come from the streaming stats.
      out.add(valuePrinter.apply(histogram1D.getMode()));
    }
    // getFieldNames adds one name per requested percentile, so the histogram must return one value
    // per entry of that array to keep columns aligned.
    for (double v : histogram1D.getPercentiles(config.getPercentiles())) {
      out.add(valuePrinter.apply(v));
    }
    if (config.isIncludeHistogram()) {
      UniformSampledInterval sampledInterval = config.getGridDimension().getUniformInterval();
      double[] histValues = histogram1D.getHistogram();
      // histValues is read by the same step index as the interval's segments, pairing each segment
      // center with its bin value.
      for (int i = 0; i < sampledInterval.getNumberSteps(); i++) {
        out.add(valuePrinter.apply(sampledInterval.getSegment(i).getCenter()));
        out.add(valuePrinter.apply(histValues[i]));
      }
    }
    return out;
  }

  @Override
  public void accept(T t) {
    // Rejected items reach neither accumulator, so the count and the histogram cover the same
    // items.
    if (!config.getAcceptPredicate().test(t)) {
      return;
    }
    histogram1D.accept(t);
    // The histogram takes the raw item, while the streaming stats get the dimension's value
    // function result as a double.
    streamingStatistics.accept(config.getGridDimension().getValueFunction().applyAsDouble(t));
  }

}
