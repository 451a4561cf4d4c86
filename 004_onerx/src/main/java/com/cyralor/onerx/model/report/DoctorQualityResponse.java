/*
 * Carries one doctor's quality report as a JSON-mapped data holder, with Lombok generating
 * accessors, equality, a builder and both constructors, while Jackson skips any unknown incoming
 * properties.
 */
package com.cyralor.onerx.model.report;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.cyralor.onerx.model.doctor.DoctorDetails;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The no-argument constructor sits beside the builder because Jackson needs it to deserialize, and
 * once it exists Lombok's builder requires the explicit all-arguments constructor.
 */
@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class DoctorQualityResponse {

    @JsonProperty("doctorId")
    private String doctorId;

    @JsonProperty("doctorDetails")
    private DoctorDetails doctorDetails;

    @JsonProperty("status")
    private String status;

    /**
     * Working days stay plain strings, so no date format is checked here.
     */
    @JsonProperty("firstWorkingDay")
    private String firstWorkingDay;

    @JsonProperty("lastWorkingDay")
    private String lastWorkingDay;

    /**
     * Counts and averages use boxed types, so a field absent from incoming JSON stays null rather
     * than zero.
     */
    @JsonProperty("totalWorkingDays")
    private Long totalWorkingDays;

    @JsonProperty("totalOrdersHandled")
    private Long totalOrdersHandled;

    @JsonProperty("totalOrdersApproved")
    private Long totalOrdersApproved;

    @JsonProperty("totalOrdersRejected")
    private Long totalOrdersRejected;

    @JsonProperty("totalOrdersCancelled")
    private Long totalOrdersCancelled;

    @JsonProperty("avgOrdersHandledPerDay")
    private Double avgOrdersHandledPerDay;

    @JsonProperty("avgOrdersHandledPerHour")
    private Double avgOrdersHandledPerHour;

    @JsonProperty("ordersAudited")
    private Long ordersAudited;

    @JsonProperty("avgAuditScore")
    private Double avgAuditScore;

    @JsonProperty("nonComplianceOrdersAudit")
    private Long nonComplianceOrdersAudit;
}
