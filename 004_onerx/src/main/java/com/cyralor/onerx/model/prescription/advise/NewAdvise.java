/*
 * Carries only the advise text under JSON key advise, with no id field, unlike AdviseDetails.
 */
package com.cyralor.onerx.model.prescription.advise;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class NewAdvise {
    @JsonProperty("advise")
    private String advise;
}
