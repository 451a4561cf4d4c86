/*
 * Carries the payload sent when a prescription ends: its details, the prescriptions, a status
 * string, a next visit date and an optional chemist name. Jackson maps each field under its own
 * JSON key. Null fields are left out of output, and unknown input keys are skipped. It implements
 * ChemistNamedWebhook, so callers can set or read the chemist name through that interface without
 * knowing the concrete type.
 */
package com.cyralor.onerx.model.prescription.webhook;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.cyralor.onerx.model.prescription.PrescriptionDetails;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@NoArgsConstructor
@AllArgsConstructor
public class PrescriptionEndWebhook implements ChemistNamedWebhook{

    @JsonProperty("prescriptionDetails")
    private PrescriptionDetails prescriptionDetails;

    @JsonProperty("prescriptions")
    private Prescriptions prescriptions;

    @JsonProperty("status")
    private String status;

    /**
     * This is kept as a plain String, and no date parsing or format check happens in this class.
     */
    @JsonProperty("nextVisitDate")
    private String nextVisitDate;

    /**
     * Repeats the class-wide NON_NULL rule, so an unset chemist name is omitted either way.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("chemistName")
    private String chemistName;

    @JsonProperty("prescriptionDetails")
    public void setPrescriptionDetails(PrescriptionDetails prescriptionDetails) {
        this.prescriptionDetails = prescriptionDetails;
    }

    @JsonProperty("prescriptions")
    public void setPrescriptions(Prescriptions prescriptions) {
        this.prescriptions = prescriptions;
    }

    @JsonProperty("status")
    public void setStatus(String status) {
        this.status = status;
    }

    @JsonProperty("nextVisitDate")
    public void setNextVisitDate(String nextVisitDate) {
        this.nextVisitDate = nextVisitDate;
    }

    @Override
    @JsonProperty("chemistName")
    public void setChemistName(String chemistName) {
        this.chemistName = chemistName;
    }
}
