/*
 * Holds one patient document record as Jackson maps it to and from JSON, with some fields renamed
 * and some kept out of JSON entirely. Null fields are left out when writing, and unknown
 * properties are skipped when reading.
 */
package com.cyralor.onerx.model.patient.document;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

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
public class PatientDocumentDetail {

  @JsonIgnore
  private String id;
  @JsonProperty("documentGroupId")
  private String documentGroupId;
  /**
   * The JSON names differ from the field names, so "myRxPatientId" fills patientId.
   */
  @JsonProperty("myRxPatientId")
  private String patientId;
  @JsonProperty("myRxPrescriptionId")
  private String prescriptionId;

  @JsonProperty("myRxAppointmentId")
  private String appointmentId;

  @JsonIgnore
  private String fileName;
  @JsonIgnore
  private String fileUrl;
  @JsonIgnore
  private List<String> filesList = new ArrayList<>();

  @JsonProperty("filesUrl")
  private List<String> filesUrlList = new ArrayList<>();

  @JsonProperty("description")
  private String description;
  @JsonProperty("documentType")
  private String documentType;
  /**
   * Because this is a primitive, NON_NULL never drops it. If it is absent on input, it reads as 0.
   */
  @JsonProperty("createTimeMillis")
  private long createTimeMillis;

  @JsonProperty("isUrl")
  private Boolean isUrl = false;
}
