/*
 * Holds the order identifiers and consultation link returned for a booked consultation, mapped to
 * JSON by Jackson, with Lombok supplying accessors, a builder and constructors.
 */
package com.cyralor.onerx.model.order;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class BookedConsultationOrderResponseEntity {

    @JsonProperty("pharmacyOrderId")
    private String pharmacyOrderId;

    /**
     * Read and written under the JSON key myrxReferenceId, not under the field name.
     */
    @JsonProperty("myrxReferenceId")
    private String  myrxPrescriptionReferenceId;


    @JsonProperty("consultationUrl")
    private String consultationUrl;
}
