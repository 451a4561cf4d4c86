/*
 * Pairs an advise text with its numeric id for JSON, with Lombok accessors and builder.
 */
package com.cyralor.onerx.model.prescription.advise;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class AdviseDetails {
    @JsonProperty("advise")
    private String advise;
    /**
     * Primitive int, so an absent id becomes 0.
     */
    @JsonProperty("id")
    private int id;
}
