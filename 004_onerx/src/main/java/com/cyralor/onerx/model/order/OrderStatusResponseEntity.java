/*
 * Holds one order status update as a Jackson-mapped data object, with Lombok generating accessors,
 * a builder, an all-arguments constructor and a no-arguments constructor. The fields up to
 * maxHoldThresholdReached are always written to JSON and appear as null when unset. The fields
 * from scanTimeMillis onward are left out of the output when null.
 */
package com.cyralor.onerx.model.order;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.cyralor.onerx.model.prescription.webhook.ChemistNamedWebhook;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class OrderStatusResponseEntity implements ChemistNamedWebhook {

    @JsonProperty("pharmacyOrderId")
    private String pharmacyOrderId;

    /**
     * The JSON key differs from the field name, so the JSON carries myrxReferenceId while Java
     * code uses the longer field, getter and builder names.
     */
    @JsonProperty("myrxReferenceId")
    private String myrxPrescriptionReferenceId;

    @JsonProperty("status")
    private String status;

    @JsonProperty("reason")
    private String reason;

    @JsonProperty("orderCancelCode")
    private String orderCancelCode;

    @JsonProperty("updateTimeMillis")
    private Long updateTimeMillis;

    @JsonProperty("doctor")
    private AssignedDoctor doctor;

    @JsonProperty("callerId")
    private String callerId;

    @JsonProperty("maxHoldThresholdReached")
    private Boolean maxHoldThresholdReached;

    /**
     * From here on, NON_NULL means a null value drops the key from serialized output instead of
     * writing null.
     */
    @JsonProperty("scanTimeMillis")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Long scanTimeMillis;

    @JsonProperty("user")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String user;

    @JsonProperty("recordingType")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String recordingType;;

    @JsonProperty("recordingPath")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String recordingPath;

    @JsonProperty("recordingUrl")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String recordingUrl;

    @JsonProperty("recordingUrlExpiresAtMillis")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Long recordingUrlExpiresAtMillis;

    @JsonProperty("callAttempt")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private CallAttempt callAttempt;

    @JsonProperty("chemistName")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String chemistName;
}
