/*
 * Jackson-mapped snapshot of a pharmacy order for export, grouping the prescription, patient and
 * doctor records with call audits, call rating, prescription audit history and medicine entries.
 * Null fields are omitted when written, and unknown properties are ignored when read.
 */
package com.cyralor.onerx.model.prescription;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.cyralor.onerx.model.call.CallAudit;
import com.cyralor.onerx.model.doctor.DoctorDetails;
import com.cyralor.onerx.model.order.PrescriptionCallRating;
import com.cyralor.onerx.model.patient.PatientDetails;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.HashMap;
import java.util.Map;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PrescriptionOrderExportPrelim {

    @JsonProperty("pharmacyOrderId")
    private String pharmacyOrderId;

    /**
     * Boxed Long, so it can be absent; when null its key is omitted from the JSON.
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
     * The no-args constructor starts these maps empty, and NON_NULL does not drop empty maps, so
     * they are written as {} rather than left out.
     */
    @JsonProperty("callAudits")
    private Map<String, CallAudit> callAudits = new HashMap<>();

    @JsonProperty("callRating")
    private PrescriptionCallRating callRating;

    /**
     * Keyed by Long, unlike the String-keyed call audits; Jackson converts the JSON object's
     * string keys to Long when reading.
     */
    @JsonProperty("prescriptionAudits")
    private Map<Long, PrescriptionAuditHistory> prescriptionAudits = new HashMap<>();

    @JsonProperty("medicineDetails")
    private Map<Long, PrescriptionMedicineDetails> medicineDetails = new HashMap<>();

}
