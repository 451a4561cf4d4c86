/*
 * Carries one investigation's text and numeric id as JSON; Lombok generates accessors, equality,
 * both constructors and a builder.
 */
package com.cyralor.onerx.model.prescription.investigation;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder

public class InvestigationDetails {

    @JsonProperty("investigation")
    private String investigation;

    /**
     * A primitive int, so a missing id reads as 0.
     */
    @JsonProperty("id")
    private int id;

}
