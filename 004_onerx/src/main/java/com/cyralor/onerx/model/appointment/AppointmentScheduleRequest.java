/*
 * Describes a doctor's schedule over a date range, on given weekdays, between two times of day,
 * using java.time types for each.
 */
package com.cyralor.onerx.model.appointment;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class AppointmentScheduleRequest {
    /**
     * Primitive, so it reads false when unset, and Lombok names its getter isAvailable.
     */
    private boolean available;
    private java.util.List<java.time.DayOfWeek> daysOfWeek;
    private String details;
    private String doctorId;
    private java.time.LocalDate endDate;
    private java.time.LocalTime endTime;
    private Long id;
    private String scheduleType;
    private Integer slotDurationMinutes;
    private java.time.LocalDate startDate;
    private java.time.LocalTime startTime;
}
