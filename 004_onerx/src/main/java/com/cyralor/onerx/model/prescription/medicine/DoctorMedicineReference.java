/*
 * Describes one medicine a doctor keeps on file, with its reference, dosage, timing and notes,
 * mapped to JSON by explicit keys; Lombok adds accessors, constructors and a builder.
 */
package com.cyralor.onerx.model.prescription.medicine;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder

public class DoctorMedicineReference {

    @JsonProperty("id")
    private Integer id;

    @JsonProperty("medicineName")
    private String medicineName;

    @JsonProperty("medicineReferenceName")
    private String medicineReferenceName;

    /**
     * The JSON key medicineId maps to the field medicineReferenceId, so the Java and JSON names
     * differ here.
     */
    @JsonProperty("medicineId")
    private Integer medicineReferenceId;

    @JsonProperty("composition")
    private String composition;

    @JsonProperty("dosage")
    private String dosage;

    @JsonProperty("preference")
    private String preference;

    @JsonProperty("comments")
    private String comments;

    @JsonProperty("days")
    private Integer days;

    @JsonProperty("frequency")
    private String frequency;

}
