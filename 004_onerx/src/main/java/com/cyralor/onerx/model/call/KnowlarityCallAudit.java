/*
 * Holds one call record parsed from a call provider's JSON, mapping its snake_case keys onto
 * fields named for this application. Jackson builds it through the no-argument constructor and
 * setters, while the builder serves code that creates records directly. Every value, including
 * dates, times and durations, stays a raw string.
 */
package com.cyralor.onerx.model.call;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.experimental.FieldDefaults;

@Data
@Builder
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
@FieldDefaults(level = AccessLevel.PRIVATE)
public class KnowlarityCallAudit {
    @JsonProperty("call_uuid")
    String id;

    @JsonProperty("transaction_id")
    String prescriptionId;

    /**
     * Holds the payload's called_number, the dialled number, whatever the field name suggests.
     */
    @JsonProperty("called_number")
    String callerId;

    @JsonProperty("call_direction")
    String callDirection;

    @JsonProperty("call_date")
    String callDate;

    @JsonProperty("call_time")
    String callTime;

    @JsonProperty("call_start_time")
    String callStartTime;

    @JsonProperty("call_hangup_time")
    String callEndTime;

    @JsonProperty("call_pickup_time")
    String callPickupTime;

    @JsonProperty("agent_number")
    String doctorNumber;

    @JsonProperty("agent_status")
    String doctorCallStatus;

    @JsonProperty("legA_hangup_cause")
    String agentHangupCause;

    @JsonProperty("agent_call_duration")
    String doctorCallDuration;

    @JsonProperty("customer_number")
    String customerNumber;

    @JsonProperty("customer_status")
    String customerCallStatus;

    @JsonProperty("customer_call_duration")
    String customerCallDuration;

    @JsonProperty("legB_join_time")
    String customerJoinTime;

    /**
     * The capital T matters, because Jackson matches key names case-sensitively by default.
     */
    @JsonProperty("legB_start_Time")
    String customerStartTime;

    @JsonProperty("legB_hangup_cause")
    String customerHangupCause;

    @JsonProperty("callrecordingurl")
    String audioFileUrl;

    @JsonProperty("hangup_by")
    String disconnectedBy;

    @JsonProperty("failure_reason")
    String failureReason;

    public KnowlarityCallAudit(){

    }
}
