package com.landetia.ltg.common.calc.grid.entries.util.warning;

import com.landetia.ltg.common.calc.grid.Histogram1D;
import com.landetia.ltg.common.dto.units.DeltaNanos;

import java.util.LinkedList;
import java.util.List;

// We compute the following warning statistics:
// numWarningPeriod - number of warning periods over the course of the analysis
// numWarningPeriodsWithAocStorm - number of analysis periods in which a storm occurred
// inside the AOC which defines a warning.
// numWarningPeriodsWithSufficientLeadTime - number of warning periods in which
// the lead time between a storm inside the AOC and the start of the warning period
// is greater than the minimum required lead time (for example, to get people
// inside in time).
// totalWarningPeriodDuration - The sum of all warning periods over the analysis.
// totalValidWarningPeriodDurationn - The sum of all warning periods over the analysis that 
// have a storm inside the AOC.
// warningDurationMinutesHistogram - Histogram of the number of warning periods that were a specific
// duration.  This is the warning duration in minutes.
// minutesPerHourHistogram - The number of minutes of warning segmented by the hour of the day
// (e.g., UTC_TIME mod 24).
// minutesPerMonthHistogram - The number of minutes of warning segmented by the month
// of the sample (e.g., numbers from 1 to 12).
public class WarningAnalysisStats
{
    /**
     * Mutable accumulator, fed one finished period at a time by registerPeriod.
     */
    private final WarningAnalysisStatsConfig config;

    private int numWarningPeriods;
    private int numWarningPeriodsWithAocStorm;
    private int numWarningPeriodsWithSufficientLeadTime;
    private DeltaNanos totalWarningPeriodDuration;
    private DeltaNanos totalValidWarningPeriodDuration;

    private final Histogram1D<DeltaNanos> warningDurationMinutesHistogram;
    private final Histogram1D<WarningPeriod> minutesPerHourHistogram;
    private final Histogram1D<WarningPeriod> minutesPerMonthHistogram;
    private final double [] warningDurationPercentiles;

    public static WarningAnalysisStats of(WarningAnalysisStatsConfig config) {
        return new WarningAnalysisStats(config);
    }

    private WarningAnalysisStats(WarningAnalysisStatsConfig config) {
        this.config = config;

        numWarningPeriods = 0;
        numWarningPeriodsWithAocStorm = 0;
        numWarningPeriodsWithSufficientLeadTime = 0;
        totalWarningPeriodDuration = DeltaNanos.ofNanos(0);
        totalValidWarningPeriodDuration = DeltaNanos.ofNanos(0);
        // The histograms come from the config, so their bins and weights are defined there.
        warningDurationMinutesHistogram = config.getWarningDurationMinutesHistogram();
        minutesPerHourHistogram = config.getMinutesPerHourHistogram();
        minutesPerMonthHistogram = config.getMinutesPerMonthHistogram();
        warningDurationPercentiles = config.getWarningDurationPercentiles();
    }

    public void registerPeriod(WarningPeriod warningPeriod, boolean isStormInAoc, DeltaNanos warningLeadTime) {
        numWarningPeriods++;
        // Each period is counted once in the duration histogram, whatever its length.
        warningDurationMinutesHistogram.accept(warningPeriod.getDuration());
        totalWarningPeriodDuration = totalWarningPeriodDuration.plus(warningPeriod.getDuration());

        // The period is split at hour boundaries, so minutes land in the hour they fall in. For
        // example, 13:40 to 14:10 adds 20 minutes to hour 13 and 10 to hour 14.
        warningPeriod.getWarningPeriodsSegmentedByHour().forEach(minutesPerHourHistogram);

        // The whole period goes to the month of its start time, even if it runs past the month
        // end.
        minutesPerMonthHistogram.accept(warningPeriod);

        if (isStormInAoc) {
            numWarningPeriodsWithAocStorm++;
            totalValidWarningPeriodDuration = totalValidWarningPeriodDuration.plus(warningPeriod.getDuration());
            // Strict comparison: a lead time exactly equal to the minimum does not count. The lead
            // time is only read when a storm was in the AOC.
            if (warningLeadTime.compareTo(config.getMinLeadTime()) > 0) {
                numWarningPeriodsWithSufficientLeadTime++;
            }
        }
    }

    public int getNumWarningPeriods() {
        return numWarningPeriods;
    }

    public int getNumWarningPeriodsWithAocStorm() {
        return numWarningPeriodsWithAocStorm;
    }

    public int getNumWarningPeriodsWithSufficientLeadTime() {
        return numWarningPeriodsWithSufficientLeadTime;
    }

    public DeltaNanos getTotalWarningPeriodDuration() {
        return totalWarningPeriodDuration;
    }

    public DeltaNanos getTotalValidWarningPeriodDuration() {
        return totalValidWarningPeriodDuration;
    }

    /**
     * The order here must match getValues. Percentile names are printed without decimals, so 90
     * gives "warningDurationMinutesP90".
     */
    public static List<String> getFieldNames(WarningAnalysisStatsConfig config) {
        List<String> fieldNames = new LinkedList<>();

        fieldNames.add("numWarningPeriods");
        fieldNames.add("numWarningPeriodsWithAocStorm");
        fieldNames.add("numWarningPeriodsWithSufficientLeadTime");
        fieldNames.add("totalWarningDurationHours");
        fieldNames.add("totalValidWarningDurationHours");

        for (double p : config.getWarningDurationPercentiles()) {
            fieldNames.add(String.format("warningDurationMinutesP%.0f", p));
        }

        fieldNames.add("peakWarningHour");
        fieldNames.add("peakWarningMonth");

        return fieldNames;
    }

    public List<String> getValues() {
        // Must be kept in symmetry with getFieldNames above.
        List<String> fieldValues = new LinkedList<>();

        fieldValues.add(String.format("%d", numWarningPeriods));
        fieldValues.add(String.format("%d", numWarningPeriodsWithAocStorm));
        fieldValues.add(String.format("%d", numWarningPeriodsWithSufficientLeadTime));
        // Hours are printed with one decimal. The 2 is only a minimum width.
        fieldValues.add(String.format("%2.1f", totalWarningPeriodDuration.getHours()));
        fieldValues.add(String.format("%2.1f", totalValidWarningPeriodDuration.getHours()));

        // The results come back in the same order as the configured percentiles, matching the
        // names in getFieldNames.
        double[] warningDurationMinutesPercentiles = warningDurationMinutesHistogram.getPercentiles(warningDurationPercentiles);
        for (int i = 0; i < warningDurationPercentiles.length; i++) {
            fieldValues.add(String.format("%.0f", warningDurationMinutesPercentiles[i]));
        }

        // Both peaks are the mode of the minute-weighted histograms. Hour is printed with one
        // decimal, month with none.
        fieldValues.add(String.format("%.1f", minutesPerHourHistogram.getMode()));
        fieldValues.add(String.format("%.0f", minutesPerMonthHistogram.getMode()));

        return fieldValues;
    }
}
