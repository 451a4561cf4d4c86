/*
 * Checks that SortBuffer holds records until the current time is the hold duration past theirs,
 * then releases every record of that time in arrival order, even across calls.
 */
package com.landetia.ltg.common.stream.processing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.landetia.ltg.common.dto.units.DeltaNanos;
import com.landetia.ltg.common.dto.units.TimeNanos;
import com.landetia.ltg.common.dto.units.TimeRecord;

import java.util.List;

import org.junit.jupiter.api.Test;

class SortBufferTest {

    @Test
    void releasesEveryRecordSharingATimeInArrivalOrder() {
        SortBuffer<TimeRecord> buffer = ImmutableSortBuffer.<TimeRecord>builder()
                .holdDuration(DeltaNanos.ofNanos(100)).build();
        TimeNanos time = TimeNanos.ofNanos(1000);
        TimeRecord first = () -> time;
        TimeRecord second = () -> time;
        TimeRecord third = () -> time;
        TimeRecord later = () -> TimeNanos.ofNanos(1500);

        // At 1000 the 100-nano hold keeps all three back, later included.
        assertEquals(List.of(), buffer.apply(List.of(first, later, second), TimeNanos.ofNanos(1000)));
        // At 1100 the records at 1000 are released, third last since it arrived last; later, at
        // 1500, stays, hence size 1.
        assertEquals(List.of(first, second, third), buffer.apply(List.of(third), TimeNanos.ofNanos(1100)));
        assertEquals(1, buffer.getBufferSize());
    }
}
