/*
 * Holds one patient's part of a prescription as a Jackson-bound record with identity, age,
 * clinical text lists, vitals and procedures. Null fields are left out when written, and unknown
 * JSON properties are ignored when read.
 */
package com.cyralor.onerx.model.prescription;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.cyralor.onerx.model.patient.vital.PatientVitalDetails;
import com.cyralor.onerx.model.prescription.procedure.Procedure;

import java.util.List;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PrescriptionPatient implements Comparable<PrescriptionPatient> {
    @JsonProperty("id")
    public Integer id;

    /**
     * This is a primitive, so NON_NULL never omits it: it is always written, and it reads as false
     * when the JSON lacks it.
     */
    @JsonProperty("master")
    public boolean master;

    @JsonProperty("name")
    public String name;

    @JsonProperty("gender")
    public String gender;

    @JsonProperty("ageYear")
    public Integer ageYear;

    @JsonProperty("ageMonth")
    public Integer ageMonth;

    @JsonProperty("relation")
    public String relation;

    @JsonProperty("address")
    public String address;

    @JsonProperty("diagnosis")
    public List<String> diagnosis;

    @JsonProperty("symptoms")
    public List<String> symptoms;

    @JsonProperty("advises")
    public List<String> advises;

    @JsonProperty("assignedMedicines")
    public List<String> assignedMedicines;

    @JsonProperty("vitals")
    private PatientVitalDetails vitals;

    /**
     * Investigations and preventive care are sets, so repeated entries collapse when read, while
     * the list fields keep order and duplicates.
     */
    @JsonProperty("investigations")
    private Set<String> investigations;

    @JsonProperty("procedures")
    private List<Procedure> procedures;

    @JsonProperty("preventiveCare")
    private Set<String> preventiveCare;
    // todo: remove these
    @Deprecated
    @JsonProperty("height")
    private String height;
    @Deprecated
    @JsonProperty("weight")
    private String weight;
    @Deprecated
    @JsonProperty("bmi")
    private String bmi;

    /**
     * Orders patients by id alone, so either id being null throws NullPointerException. Two
     * patients with the same id compare as 0 even when the Lombok equals, which checks every
     * field, says they differ.
     */
    @Override
    public int compareTo(final PrescriptionPatient o) {
        return this.id.compareTo(o.id);
    }
}
