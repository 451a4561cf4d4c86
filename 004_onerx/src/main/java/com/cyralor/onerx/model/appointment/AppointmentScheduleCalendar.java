/*
 * Carries one schedule entry in calendar form, with weekdays as plain integers and every date and
 * time held as text, so this class checks no format.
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
public class AppointmentScheduleCalendar {
    private java.util.List<Integer> daysOfWeek;
    private String description;
    private String end;
    private String endTime;
    private String id;
    private String start;
    private String startTime;
    private String title;
    private String type;
}
