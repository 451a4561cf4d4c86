package com.landetia.ltg.common.calc.grid.entries.util.warning;

import com.landetia.ltg.common.dto.units.DeltaNanos;
import com.landetia.ltg.common.dto.units.Distance;
import com.landetia.ltg.common.dto.units.TimeNanos;

import java.util.function.Predicate;

import org.immutables.value.Value;

@Value.Immutable
public interface WarningAnalysisConfig <T> {
    @Value.Default
    default WarningAnalysisStatsConfig getStatsConfig() { return ImmutableWarningAnalysisStatsConfig.builder().build(); } ;

    // Defines the minimum time between two receipt times.  If the next receipt time does not meet
    // this criteria, then it is considered part of the current warning period.
    @Value.Default
    default DeltaNanos getWarningHoldTime() { return DeltaNanos.ofMinutes(10); }  ;

    // radius of area of concern (AOC)
    @Value.Default
    default Distance getAocRadius() { return Distance.ofKilometers(2.0F); }  ;

    /**
     * By default every event qualifies, so distance alone decides whether a storm is in the AOC.
     */
    @Value.Default
    default Predicate<T> getAocEventPredicate() {
        return t -> true;
    };

    /**
     * The period ends one hold time after the last event. For example, with start 12:00, last
     * event 12:20 and a 10 minute hold, the duration is 30 minutes.
     */
    default WarningPeriod getWarningPeriod(TimeNanos warningPeriodStartTime, TimeNanos lastWarningTime) {
        DeltaNanos warningPeriodDuration = DeltaNanos.between(warningPeriodStartTime, lastWarningTime.plus(getWarningHoldTime()));
        return WarningPeriod.of(warningPeriodStartTime, warningPeriodDuration);
    }
}
