/*
 * Asks for one doctor's schedule between two dates; both are nullable LocalDate values, so an
 * absent bound arrives as null.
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
public class GetAppointmentScheduleRequest {
    private String doctorId;
    private java.time.LocalDate endDate;
    private java.time.LocalDate startDate;
}
