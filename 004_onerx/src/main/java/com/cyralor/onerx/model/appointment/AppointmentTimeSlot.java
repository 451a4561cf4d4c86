/*
 * One slot on a date, with start and end as text and a primitive available flag that defaults to
 * false.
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
public class AppointmentTimeSlot {
    private boolean available;
    private String date;
    private String endTime;
    private String startTime;
}
