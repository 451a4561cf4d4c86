package com.cyralor.onerx.service.pojo.dosage;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * Metadata about the dosage calculation request.
 * Provides insights into processing statistics and patient context.
 * Contains both statistics and AI-enriched information.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class DosageMetadata {

    /**
     * Counts are boxed Integers, so a property missing from the JSON stays null rather than
     * becoming zero. Callers must check for null before doing arithmetic.
     */
    @JsonProperty("totalProcessed")
    private Integer totalProcessed;

    @JsonProperty("foundInDatabase")
    private Integer foundInDatabase;

    @JsonProperty("notFoundInDatabase")
    private Integer notFoundInDatabase;

    @JsonProperty("notFoundMedicines")
    private List<String> notFoundMedicines;

    @JsonProperty("lowConfidenceCount")
    private Integer lowConfidenceCount;

    @JsonProperty("lowConfidenceMedicines")
    private List<String> lowConfidenceMedicines;

    /**
     * Held as a Double, so fractional milliseconds are kept when serialized and read back.
     */
    @JsonProperty("responseTimeMs")
    private Double responseTimeMs;

    @JsonProperty("patientAge")
    private Integer patientAge;

    @JsonProperty("patientGender")
    private String patientGender;

    /**
     * Boxed Boolean: null means the flag was never sent, which is different from false.
     */
    @JsonProperty("aiEnhanced")
    private Boolean aiEnhanced;

    // === Drug-Drug Interaction (DDI) fields ===

    /**
     * Number of medication pairs checked for drug-drug interactions
     */
    @JsonProperty("ddiChecksPerformed")
    private Integer ddiChecksPerformed;

    /**
     * Number of drug-drug interactions found
     */
    @JsonProperty("ddiInteractionsFound")
    private Integer ddiInteractionsFound;

}
