/*
 * Holds one order row for a report search, mapped to and from JSON by Jackson, with Lombok
 * generating accessors, equality, constructors and a builder.
 */
package com.cyralor.onerx.model.report;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@JsonIgnoreProperties(ignoreUnknown = true)
public class ZeroCallOrderSearch {
    @JsonProperty("vendorId")
    private String vendorId;
    @JsonProperty("orderId")
    private String orderId;
    @JsonProperty("prescriptionId")
    private String prescriptionId;
    @JsonProperty("doctorId")
    private String doctorId;
    @JsonProperty("doctorName")
    private String doctorName;
    @JsonProperty("status")
    private String status;
    @JsonProperty("orderDateTime")
    private String orderDateTime;
    /**
     * Boxed, so a missing or null duration stays null instead of becoming 0.
     */
    @JsonProperty("callDuration")
    private Integer callDuration;
}
