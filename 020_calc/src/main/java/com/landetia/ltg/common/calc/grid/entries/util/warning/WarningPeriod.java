/*
 * Describes a warning period as a start time and a duration, with a derived end time and a split
 * of the period into pieces that each lie within one clock hour.
 */
package com.landetia.ltg.common.calc.grid.entries.util.warning;

import com.landetia.ltg.common.dto.units.DeltaNanos;
import com.landetia.ltg.common.dto.units.TimeNanos;

import java.util.LinkedList;
import java.util.List;

import org.immutables.value.Value;

@Value.Immutable
public interface WarningPeriod {
    static WarningPeriod of(TimeNanos startTime, DeltaNanos duration) {
        return ImmutableWarningPeriod.builder()
                .startTime(startTime)
                .duration(duration)
                .build();
    }

    TimeNanos getStartTime();
    DeltaNanos getDuration();

    default TimeNanos getEndTime() {
        return getStartTime().plus(getDuration());
    }

    // When a period of warning spans an hour, we need to divide the time
    // accordingly.
    default List<WarningPeriod> getWarningPeriodsSegmentedByHour() {
        List<WarningPeriod> out = new LinkedList<>();
        WarningPeriod remainingWarningPeriod = this;

        // Example: a 75 minute period starting at 13:50 yields 10 minutes at 13:50, 60 at 14:00
        // and 5 at 15:00. The do-while emits at least one piece, so a zero-length period yields
        // one zero-length piece.
        do {
            // A start exactly on the hour has zero remainder, leaving a full hour.
            DeltaNanos timeLeftInHour = DeltaNanos.ONE_HOUR.minus(
                    remainingWarningPeriod.getStartTime().modulo(DeltaNanos.ONE_HOUR));
            DeltaNanos durationLeftInHour = DeltaNanos.min(
                    timeLeftInHour, remainingWarningPeriod.getDuration());
            out.add(WarningPeriod.of(remainingWarningPeriod.getStartTime(), durationLeftInHour));

            remainingWarningPeriod = WarningPeriod.of(
                    remainingWarningPeriod.getStartTime().plus(durationLeftInHour),
                    remainingWarningPeriod.getDuration().minus(durationLeftInHour));
        } while(remainingWarningPeriod.getDuration().compareTo(DeltaNanos.ZERO) > 0);

        return out;
    }
}
