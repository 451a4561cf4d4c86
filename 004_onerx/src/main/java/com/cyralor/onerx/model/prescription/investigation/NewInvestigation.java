/*
 * Request body holding only the investigation text, with no id or builder, unlike
 * InvestigationDetails.
 */
package com.cyralor.onerx.model.prescription.investigation;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data

public class NewInvestigation {

    @JsonProperty("investigation")
    private String investigation;

}
