/*
 * Carries one appointment as a JSON-mapped bean: its date, start and end times, doctor and vendor
 * identifiers and the patients involved. Lombok generates the accessors, equals and hashCode, both
 * constructors and a builder.
 */
package com.cyralor.onerx.model.appointment;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.cyralor.onerx.model.order.Patient;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

@AllArgsConstructor
@Data
@Builder
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AppointmentRequest {
    @JsonProperty("id")
    private String                 id;
    @JsonProperty("vendorAppointmentId")
    private String                 vendorAppointmentId;
    @JsonProperty("appointmentDate")
    private LocalDate              appointmentDate;
    @JsonProperty("appointmentStartTime")
    private LocalTime              appointmentStartTime;
    @JsonProperty("appointmentEndTime")
    private LocalTime              appointmentEndTime;
    @JsonProperty("doctorId")
    private String                 doctorId;
    @JsonProperty("vendorId")
    private String                 vendorId;
    @JsonProperty("vendorOrderId")
    private String                 vendorOrderId;
    /**
     * The list is written under the singular key "patient". An instance made with the no-args
     * constructor starts with an empty list rather than null.
     */
    @JsonProperty("patient")
    private List<Patient> patients = new ArrayList<>();
}
