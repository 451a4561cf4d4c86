/*
 * Holds a doctor's on and off times, each kept both as text and as a Long; Lombok generates
 * accessors, equality and both constructors.
 */
package com.cyralor.onerx.model.analytics;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DoctorAvailabilityReport {
    private String doctorId;
    private String doctorName;
    private String onTime;
    private Long onTimeMillis;
    private String offTime;
    private Long offTimeMillis;
}
