/*
 * Pairs a symptom name with a numeric id under the JSON keys "symptomName" and "id". An instance
 * can come from the Lombok builder or from either constructor.
 */
package com.cyralor.onerx.model.prescription.symptom;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class SymptomDetails {
    @JsonProperty("symptomName")
    private String symptomName;
    /**
     * This is a primitive int, so when "id" is missing from input it keeps the default 0.
     */
    @JsonProperty("id")
    private int id;

    @JsonProperty("symptomName")
    public void setSymptomName(String symptomName) {
        this.symptomName = symptomName;
    }

    @JsonProperty("id")
    public void setId(int id) {
        this.id = id;
    }

}
