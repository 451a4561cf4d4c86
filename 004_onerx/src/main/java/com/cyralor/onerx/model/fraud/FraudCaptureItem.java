/*
 * Carries one capture record for JSON output: whose prescription it concerns, the stage, the time
 * and client it came from, and its image status or error. Lombok supplies accessors, a builder and
 * both constructors.
 */
package com.cyralor.onerx.model.fraud;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FraudCaptureItem {

    @JsonProperty("id")
    private Long id;

    @JsonProperty("doctorId")
    private String doctorId;

    @JsonProperty("doctorName")
    private String doctorName;

    @JsonProperty("prescriptionId")
    private String prescriptionId;

    @JsonProperty("captureStage")
    private String captureStage;

    @JsonProperty("captureTimeMillis")
    private Long captureTimeMillis;

    @JsonProperty("ipAddress")
    private String ipAddress;

    @JsonProperty("userAgent")
    private String userAgent;

    @JsonProperty("imageStatus")
    private String imageStatus;

    @JsonProperty("errorReason")
    private String errorReason;

    @JsonProperty("imageUrl")
    private String imageUrl;
}
