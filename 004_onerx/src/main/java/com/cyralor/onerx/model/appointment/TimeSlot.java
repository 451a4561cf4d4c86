package com.cyralor.onerx.model.appointment;

import java.time.LocalTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A time range within one day, [startTime, endTime); ordered by start, then end.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TimeSlot implements Comparable<TimeSlot> {

    private LocalTime startTime;

    private LocalTime endTime;

    @Override
    public int compareTo(TimeSlot other) {
        int byStart = startTime.compareTo(other.startTime);
        return byStart != 0 ? byStart : endTime.compareTo(other.endTime);
    }
}
