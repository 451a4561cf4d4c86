/*
 * Carries one medicine search result: composition, form, dosing text, per-age-group dosages and
 * duration. Jackson binds it from JSON and ignores unknown keys. Lombok generates the accessors,
 * builder and constructors.
 */
package com.cyralor.onerx.service.pojo.dosage;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@JsonIgnoreProperties(ignoreUnknown = true)
@NoArgsConstructor
@AllArgsConstructor
public class MedicineSearchItem {
    @JsonProperty("id")
    private Integer id;

    @JsonProperty("name")
    private String name;

    @JsonProperty("composition")
    private String composition;

    @JsonProperty("productForm")
    private String productForm;

    @JsonProperty("dosage")
    private String dosage;

    @JsonProperty("frequency")
    private String frequency;

    @JsonProperty("doseSchedule")
    private String doseSchedule;

    @JsonProperty("preference")
    private String preference;

    /**
     * Keyed by the age-group labels as they appear in the JSON; each value is deserialized into an
     * AgeGroupDosage.
     */
    @JsonProperty("ageGroupDosages")
    private Map<String, AgeGroupDosage> ageGroupDosages;

    @JsonProperty("duration")
    private String duration;

    @JsonProperty("durationNote")
    private String durationNote;

    /**
     * When reading, Jackson accepts durationDays or duration_days as well as days; when writing,
     * the key is always days.
     */
    @JsonProperty("days")
    @JsonAlias({ "durationDays", "duration_days" })
    private Integer days;
}
