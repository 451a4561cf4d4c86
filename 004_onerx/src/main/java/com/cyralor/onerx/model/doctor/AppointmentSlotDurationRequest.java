/*
 * Holds a doctor id and slot length in minutes for JSON; unknown incoming fields are ignored and
 * null fields are left out when written.
 */
package com.cyralor.onerx.model.doctor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
@EqualsAndHashCode
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AppointmentSlotDurationRequest {
    @JsonProperty("doctorId")
    private String doctorId;
    /**
     * Boxed, so a missing value stays null, not zero.
     */
    @JsonProperty("appointmentSlotDurationInMinutes")
    private Integer appointmentSlotDurationInMinutes;
}
