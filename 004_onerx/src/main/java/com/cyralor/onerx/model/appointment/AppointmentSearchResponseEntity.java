/*
 * Holds ids, a status and the appointment start and end as text, with toBuilder for copying a row
 * with changes.
 */
package com.cyralor.onerx.model.appointment;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/** One row of the appointment table search. */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class AppointmentSearchResponseEntity {
    private String id;
    private String patientId;
    private String patientName;
    private String doctorId;
    private String status;
    private String appointmentStart;
    private String appointmentEnd;
}
