/*
 * Holds one pending order offer as a JSON object; Lombok supplies the builder, the constructors
 * and the accessors.
 */
package com.cyralor.onerx.model.doctor;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@JsonInclude(JsonInclude.Include.NON_NULL)
@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PendingOrderOffer {

    @JsonProperty("prescriptionId")
    private String prescriptionId;

    @JsonProperty("orderId")
    private String orderId;

    @JsonProperty("patientName")
    private String patientName;

    @JsonProperty("vendorId")
    private String vendorId;

    /**
     * This is a boxed Long rather than a primitive, so an unset expiry stays null and is left out
     * of the JSON.
     */
    @JsonProperty("expiryTimeMillis")
    private Long expiryTimeMillis;
}
