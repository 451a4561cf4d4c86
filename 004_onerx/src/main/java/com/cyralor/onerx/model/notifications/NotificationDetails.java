/*
 * Holds one notification record as a plain Lombok data holder. Jackson maps each field to the JSON
 * key of the same name. Instances come from the builder, from either constructor, or from
 * deserialization.
 */
package com.cyralor.onerx.model.notifications;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class NotificationDetails {

    @JsonProperty("id")
    private Long id;

    @JsonProperty("vendorId")
    private String vendorId;

    @JsonProperty("userId")
    private String userId;

    @JsonProperty("name")
    private String name;

    @JsonProperty("patientName")
    private String patientName;

    @JsonProperty("vendorPrescriptionRefrenceId")
    private String vendorPrescriptionRefrenceId;

    @JsonProperty("prescriptionId")
    private String prescriptionId;

    /**
     * The three time fields are boxed Longs, so a record without a value holds null rather than
     * zero.
     */
    @JsonProperty("createTimeMillis")
    private Long createTimeMillis;

    @JsonProperty("status")
    private String status;

    @JsonProperty("updateTimeMillis")
    private Long updateTimeMillis;

    @JsonProperty("message")
    private String message;

    @JsonProperty("orderTimeMillis")
    private Long orderTimeMillis;



}
