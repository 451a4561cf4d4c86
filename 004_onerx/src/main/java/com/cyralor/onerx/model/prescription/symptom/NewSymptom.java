/*
 * Holds the one symptom name that a request body sends under the JSON key "symptomName".
 */
package com.cyralor.onerx.model.prescription.symptom;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class NewSymptom {

    @JsonProperty("symptomName")
    private  String symptomName;

    @JsonProperty("symptomName")
    public void setSymptomName(String symptomName) {
        this.symptomName = symptomName;
    }
}
