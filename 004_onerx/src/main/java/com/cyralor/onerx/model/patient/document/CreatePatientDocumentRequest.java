/*
 * Describes a document to attach to a patient. The client sends ids, url, description and type,
 * while the @JsonIgnore fields are filled by server code. Null fields are left out when
 * serialized.
 */
package com.cyralor.onerx.model.patient.document;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@Builder
@ToString
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CreatePatientDocumentRequest {
    /**
     * The wire name carries a myRx prefix that the Java name lacks, so both must be kept in step
     * on any rename.
     */
    @JsonProperty("myRxPrescriptionId")
    private String prescriptionId;

    @JsonProperty("myRxAppointmentId")
    private String appointmentId;

    @JsonProperty("url")
    private String url;

    @JsonProperty("description")
    private String description;

    @JsonProperty("documentType")
    private String documentType;

    /**
     * Starts as false after the no-arg constructor; Jackson never sets it from the request.
     */
    @JsonIgnore
    private Boolean isUrl = false;

    @JsonIgnore
    private String patientId;

    /**
     * Boxed Long, so an unset time stays null and is omitted rather than written as 0.
     */
    @JsonIgnore
    private Long createTimeMillis;

    @JsonIgnore
    private String documentGroupId;
}
