/*
 * Carries one cart request's summary as a JSON object through Jackson, with Lombok generating
 * accessors, equals/hashCode, both constructors and a builder; any null field is left out of the
 * output.
 */
package com.cyralor.onerx.model.cart;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CartRequestSummary {

    @JsonProperty("id")
    private String id;

    @JsonProperty("vendorId")
    private String vendorId;

    @JsonProperty("vendorName")
    private String vendorName;

    @JsonProperty("pharmacyOrderId")
    private String pharmacyOrderId;

    @JsonProperty("patientName")
    private String patientName;

    @JsonProperty("pincode")
    private String pincode;

    @JsonProperty("status")
    private String status;

    @JsonProperty("extractionStatus")
    private String extractionStatus;

    @JsonProperty("assignedToName")
    private String assignedToName;

    /**
     * A primitive boolean is never null, so NON_NULL never drops it and it is written as false
     * when unset.
     */
    @JsonProperty("claimedByMe")
    private boolean claimedByMe;

    @JsonProperty("createTimeMillis")
    private Long createTimeMillis;

    /**
     * Being a boxed Long, this is omitted from the JSON while null.
     */
    @JsonProperty("completedTimeMillis")
    private Long completedTimeMillis;

}
