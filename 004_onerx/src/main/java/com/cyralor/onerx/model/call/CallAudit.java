/*
 * Holds one call's audit record as a mutable Lombok bean with a builder and both constructors,
 * mapped to and from JSON by Jackson. Some keys are camelCase and others snake_case, and the four
 * @JsonIgnore fields are neither read from nor written to JSON, so they must be set in code.
 */
package com.cyralor.onerx.model.call;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.persistence.Column;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class CallAudit {
    @JsonIgnore
    private String vendorId;
    @JsonProperty("prescriptionId")
    private String prescriptionId;
    @JsonIgnore
    private String doctorId;
    @JsonIgnore
    private String pharmacyOrderId;
    @JsonProperty("transcript")
    private String transcript;
    @JsonProperty("transcriptionGroup")
    private Integer transcriptionGroup;
    @JsonProperty("initTimeMillis")
    private Long initTimeMillis;
    @JsonProperty("updateTimeMillis")
    private Long updateTimeMillis;
    @JsonIgnore
    private String webhookPayload;

    /**
     * Read from and written to the JSON key uuid, not id.
     */
    @JsonProperty("uuid")
    private String id;
    @Column(name="call_uuid")
    private String callUuid;
    /**
     * Start and end times stay raw strings; no date parsing happens here.
     */
    @JsonProperty("start_time")
    private String callStartTime;
    @JsonProperty("end_time")
    private String callEndTime;
    @JsonProperty("source")
    private String source;
    @JsonProperty("caller_id")
    private String callerId;
    @JsonProperty("duration")
    private Integer duration;
    @JsonProperty("audio_file_url")
    private String audioFileUrl;
    @JsonProperty("status")
    private String status;
    @JsonProperty("disconnected_by")
    private String disconnectedBy;
    @JsonProperty("communication_id")
    private String communicationId;
    @JsonProperty("failure_reason")
    private String failureReason;
    @JsonProperty("billing_details")
    private CallBillDetail billingDetails;
    @JsonProperty("callingPartner")
    private String callingPartner;
}
