/*
 * Collects warning statistics for one grid location from a stream of located events. Each accepted
 * event either extends the current warning period or, when the gap since the previous event
 * exceeds the configured hold time, closes that period into the stats and opens a new one starting
 * at the event. Within a period, the first event that passes the AOC predicate and lies inside the
 * AOC radius fixes the lead time, measured from the period start. Events are expected in time
 * order: an earlier event gives a negative gap and never opens a period.
 */
package com.landetia.ltg.common.calc.grid.entries.util.warning;

import com.landetia.ltg.common.calc.geo.DistanceCalc;
import com.landetia.ltg.common.calc.geometry.grid.Voxel;
import com.landetia.ltg.common.calc.grid.dimensions.VoxelInfo;
import com.landetia.ltg.common.calc.grid.entries.GridEntry;
import com.landetia.ltg.common.calc.grid.entries.GridEntrySpecification;
import com.landetia.ltg.common.dto.units.DeltaNanos;
import com.landetia.ltg.common.dto.units.GeoCoordinate;
import com.landetia.ltg.common.dto.units.LocationRecord;
import com.landetia.ltg.common.dto.units.TimeNanos;
import com.landetia.ltg.common.dto.units.TimeRecord;

import java.util.List;
import java.util.function.BiFunction;

import lombok.extern.slf4j.Slf4j;
import lombok.val;

@Slf4j
public final class WarningAnalysisGridEntry<T extends TimeRecord & LocationRecord> implements GridEntry<T> {
    private final WarningAnalysisConfig<T> config;
    private final GeoCoordinate location;

    private TimeNanos warningPeriodStartTime;
    private TimeNanos lastWarningTime;
    private boolean isStormInAoc;
    private DeltaNanos warningLeadTime;
    private final WarningAnalysisStats stats;

    public static <A extends TimeRecord & LocationRecord> GridEntrySpecification<A> getGridEntrySpecification(
            WarningAnalysisConfig<A> config) {
        return new GridEntrySpecification<A>() {
            @Override
            public BiFunction<Voxel, VoxelInfo, GridEntry<A>> getGridEntryFunction() {
                // Each voxel gets its own entry, placed at the location that the voxel info's
                // location function gives for it; building throws IllegalArgumentException when no
                // location function is set.
                return (v, vi) -> {
                    val centerLocation = vi.getLocationFunction().orElseThrow(
                            () -> new IllegalArgumentException("Must specify location function in voxel info."))
                        .apply(v);
                    log.debug("Center location: ({},{})", centerLocation.getLatitude().getDegrees(), centerLocation.getLongitude().getDegrees());
                    return new WarningAnalysisGridEntry<A>(config, centerLocation);
                };
            }

            @Override
            public List<String> getFieldNames() {
                // Header names come from the same stats config each entry's stats are built from,
                // so the percentile columns line up with getValues.
                return WarningAnalysisStats.getFieldNames(config.getStatsConfig());
            }
        };
    }

    WarningAnalysisGridEntry(WarningAnalysisConfig<T> config, GeoCoordinate location) {
        this.config = config;
        this.location = location;

        warningPeriodStartTime = null;
        // A last event 100 days before time zero makes the first event's gap exceed the default 10
        // minute hold, so for events at or after time zero the first event opens a period; with no
        // start time yet, nothing is registered then.
        lastWarningTime = TimeNanos.ofNanos(-DeltaNanos.ofDays(100).getNanos()); // start far away in the past
        stats = WarningAnalysisStats.of(config.getStatsConfig());
    }

    @Override
    public List<String> getFieldValues() {
        // The period still open is registered here, because accept only registers a period when a
        // later event starts the next one; each call registers the open period again.
        registerFinishedWarningPeriod();
        return stats.getValues();
    }

    public WarningAnalysisStats getStats() {
        return stats;
    }

    private void registerFinishedWarningPeriod() {
        if (warningPeriodStartTime == null) {
            log.debug("Starting first warning period");
            return;
        }
        log.debug("Registering warning period index {}", stats.getNumWarningPeriods());
        // The period runs from its first event to the last event plus the hold time: events at 0,
        // 5 and 12 minutes with a 10 minute hold give 22 minutes.
        WarningPeriod warningPeriod = config.getWarningPeriod(warningPeriodStartTime, lastWarningTime);
        stats.registerPeriod(warningPeriod, isStormInAoc, warningLeadTime);
    }

    @Override
    public void accept(T t) {
        // check if we have entered or left a warning period
        DeltaNanos timeSinceLastEvent = DeltaNanos.between(lastWarningTime, t.getTime());
        // A gap exactly equal to the hold time stays in the current period. With a 10 minute hold,
        // events at 0, 5 and 12 minutes form one period, while a next event at 23 minutes (gap 11)
        // starts a new one.
        if (timeSinceLastEvent.compareTo(config.getWarningHoldTime()) > 0) {
            // enter new warning period, register current one
            registerFinishedWarningPeriod();
            warningPeriodStartTime = t.getTime();
            isStormInAoc = false;
        }

        log.debug("Warning period index {}: Time since last event: {} minutes", stats.getNumWarningPeriods(),
                timeSinceLastEvent.getMinutes());

        // Only the first qualifying event in a period counts: once the flag is set, later AOC
        // events leave the lead time alone until a new period clears the flag.
        if (!isStormInAoc &&
                config.getAocEventPredicate().test(t) &&
                DistanceCalc.LAMBERT.apply(t.getLocation(), location).compareTo(config.getAocRadius()) < 0) {
            log.debug("Warning period index {}: establishing AOC storm", stats.getNumWarningPeriods());
            // first storm in the AOC.  This establishes the lead time of the warning period
            isStormInAoc = true;
            // With events in time order the lead time is not negative, and an AOC event that opens
            // its own period gives zero.
            warningLeadTime = DeltaNanos.between(warningPeriodStartTime, t.getTime());
        }

        // do not update lastWarningTime until we have used it to calculate timeSinceLastEvent
        lastWarningTime = t.getTime();
    }
}
