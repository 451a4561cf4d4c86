/*
 * Holds one pharmacy order's audit record as a Jackson-mapped bean, bundling order, prescription,
 * patient and doctor details with call audits, rating, audit history and transcription groups;
 * Lombok generates accessors, a builder and both constructors.
 */
package com.cyralor.onerx.model.prescription;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.cyralor.onerx.model.call.CallAudit;
import com.cyralor.onerx.model.doctor.DoctorDetails;
import com.cyralor.onerx.model.order.OrderRequest;
import com.cyralor.onerx.model.order.PrescriptionCallRating;
import com.cyralor.onerx.model.patient.PatientDetails;
import com.cyralor.onerx.model.transcription.TranscriptionGroup;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.List;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL;

/**
 * Null fields are left out of the JSON, and unknown properties are skipped when reading instead of
 * failing.
 */
@Data
@Builder
@JsonInclude(NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@AllArgsConstructor
@NoArgsConstructor
public class PrescriptionAuditDetails {
    @JsonProperty("pharmacyOrderId")
    private String pharmacyOrderId;
    @JsonProperty("orderRequest")
    private OrderRequest orderRequest;
    /**
     * Boxed, so an unset value stays null and is omitted.
     */
    @JsonProperty("orderTimeMills")
    private Long orderTimeMills;
    @JsonProperty("prescriptionDetails")
    private PrescriptionDetails prescriptionDetails;
    @JsonProperty("patientDetails")
    private PatientDetails patientDetails;
    @JsonProperty("doctorDetails")
    private DoctorDetails doctorDetails;
    /**
     * The no-args constructor, which Jackson uses, starts this list empty, but builder-made
     * objects leave it null unless set.
     */
    @JsonProperty("callAudits")
    private List<CallAudit> callAudits = new ArrayList<>();
    @JsonProperty("callRating")
    private PrescriptionCallRating callRating;
    /**
     * Same initializer rule as the call audits list.
     */
    @JsonProperty("prescriptionAudits")
    private List<PrescriptionAuditHistory> prescriptionAudits = new ArrayList<>();
    @JsonProperty("transcriptionGroups")
    private List<TranscriptionGroup> transcriptionGroups = new ArrayList<>();
}
