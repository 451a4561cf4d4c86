/*
 * Holds the JSON body of a webhook call that reports a doctor image check result, with its
 * similarity, threshold and margin scores, bound by Jackson through Lombok-generated accessors.
 */
package com.cyralor.onerx.model.fraud;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class DoctorFaceMatchWebhookRequest {

    @JsonProperty("prescriptionId")
    private String prescriptionId;

    @JsonProperty("doctorId")
    private String doctorId;

    @JsonProperty("s3Key")
    private String s3Key;

    @JsonProperty("timestamp")
    private String timestamp;

    @JsonProperty("status")
    private String status;

    /**
     * Boxed types leave absent fields null, distinct from false or 0.0.
     */
    @JsonProperty("verified")
    private Boolean verified;

    @JsonProperty("similarity")
    private Double similarity;

    @JsonProperty("threshold")
    private Double threshold;

    @JsonProperty("margin")
    private Double margin;

    @JsonProperty("evidence")
    private String evidence;
}
