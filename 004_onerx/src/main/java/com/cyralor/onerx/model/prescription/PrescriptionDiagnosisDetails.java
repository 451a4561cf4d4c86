/*
 * Holds a diagnosis name and an optional note, mapped to JSON with null fields omitted and unknown
 * properties ignored.
 */
package com.cyralor.onerx.model.prescription;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@JsonInclude(Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PrescriptionDiagnosisDetails
{
   @JsonProperty("diagnosisName")
   private String diagnosisName;
   @JsonProperty("note")
   private String note;

   /**
    * Sets only the name for the common name-only case; the note stays null and is dropped from the
    * JSON output.
    */
   public PrescriptionDiagnosisDetails(String diagnosisName) {
      this.diagnosisName = diagnosisName;
   }
}
