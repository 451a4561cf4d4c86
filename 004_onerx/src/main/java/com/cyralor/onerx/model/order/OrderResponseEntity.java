/*
 * Holds the order identifiers plus the consultation and video room links returned for an order;
 * Lombok supplies accessors, a builder and constructors, and NON_NULL leaves unset fields out of
 * the JSON.
 */
package com.cyralor.onerx.model.order;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class OrderResponseEntity {

    @JsonProperty("pharmacyOrderId")
    private String pharmacyOrderId;

    /**
     * The JSON key myrxReferenceId differs from this field name.
     */
    @JsonProperty("myrxReferenceId")
    private String  myrxPrescriptionReferenceId;


    @JsonProperty("consultationUrl")
    private String consultationUrl;


    @JsonProperty("videoRoomUrl")
    private String videoRoomUrl;

}
