/*
 * Holds the settings for warning statistics and builds histograms from them. The minimum lead time
 * and the percentile list feed the stats directly, while each histogram getter returns a new
 * Histogram1D on every call, so each stats object gets its own counters. Durations are binned by
 * minutes, and warning minutes by the hour of day and the month of the start time.
 */
package com.landetia.ltg.common.calc.grid.entries.util.warning;

import com.landetia.ltg.common.calc.geometry.grid.ImmutableUniformSampledInterval;
import com.landetia.ltg.common.calc.grid.Histogram1D;
import com.landetia.ltg.common.calc.grid.dimensions.GridDimension;
import com.landetia.ltg.common.calc.grid.dimensions.ImmutableGridDimensionSingle;
import com.landetia.ltg.common.dto.units.DeltaNanos;

import java.util.function.Function;

import org.immutables.value.Value;

@Value.Immutable
public interface WarningAnalysisStatsConfig {
    // minimum duration between start of warning period and first storm in AOC to consider it successful
    @Value.Default
    default DeltaNanos getMinLeadTime() { return DeltaNanos.ofMinutes(2); }

    // warning period duration histogram
    @Value.Default
    default int getNumWarningDurationSteps() {
        // Bins are 10 minutes wide whatever the step count, since the range ends at steps times
        // 10: 12 steps cover 0 to 120 minutes.
        return 12;
    }

    @Value.Default
    default double[] getWarningDurationPercentiles() {
        // These also name the output columns: 10, 50 and 90 become warningDurationMinutesP10, P50
        // and P90.
        return new double[]{10, 50, 90};
    };

    // these expose our internal constants in case people want to change, e.g., resolution of histograms
    default Histogram1D<DeltaNanos> getWarningDurationMinutesHistogram() {
        GridDimension<DeltaNanos> gridDimension = ImmutableGridDimensionSingle.<DeltaNanos>builder()
                .name("warning duration")
                .valueFunction(DeltaNanos::getMinutes)
                .uniformInterval(ImmutableUniformSampledInterval.builder()
                        .start(0).end(getNumWarningDurationSteps() * 10).numberSteps(getNumWarningDurationSteps())
                        .isSaturateHi(true).build())
                .build();
        // Adding 1.0 per period makes the percentiles refer to numbers of periods, not to minutes
        // of warning.
        Function<DeltaNanos, Double> accumulatorFunction = x -> 1.0;  // each period counts once
        return Histogram1D.of(gridDimension, accumulatorFunction);
    }

    default Histogram1D<WarningPeriod> getMinutesPerHourHistogram() {
        // The bin is the start time modulo one day, in hours, across 24 one-hour bins; the stats
        // feed this histogram the hour-split pieces of each period, so every piece lands in the
        // hour it covers.
        GridDimension<WarningPeriod> gridDimension = ImmutableGridDimensionSingle.<WarningPeriod>builder()
                .name("minutes per hour")
                .valueFunction(t -> t.getStartTime().modulo(DeltaNanos.ONE_DAY).getHours())
                .uniformInterval(ImmutableUniformSampledInterval.builder()
                        .start(0).end(24).numberSteps(24)
                        .build())
                .build();
        Function<WarningPeriod, Double> accumulatorFunction = x -> x.getDuration().getMinutes();
        return Histogram1D.of(gridDimension, accumulatorFunction);
    }

    default Histogram1D<WarningPeriod> getMinutesPerMonthHistogram() {
        // Bins run from 0.5 to 12.5 in 12 steps, so each is centred on a month value from 1 to 12;
        // a period's minutes all go to the month of its start.
        GridDimension<WarningPeriod> gridDimension = ImmutableGridDimensionSingle.<WarningPeriod>builder()
                .name("minutes per month")
                .valueFunction(t -> t.getStartTime().getMonth())
                .uniformInterval(ImmutableUniformSampledInterval.builder()
                        .start(0.5).end(12.5).numberSteps(12)
                        .build())
                .build();
        Function<WarningPeriod, Double> accumulatorFunction = x -> x.getDuration().getMinutes();
        return Histogram1D.of(gridDimension, accumulatorFunction);
    }
}
