/*
 * Holds one audit entry for a prescription: who updated or was assigned to it, its status, reasons
 * and times. Lombok generates the accessors, equality, both constructors and the builder. When
 * writing JSON, Jackson leaves out every field that is null; when reading, it ignores properties
 * it does not know. Every field uses a boxed type, so a value that was never set stays null and is
 * left out rather than sent as zero or false.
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
public class PrescriptionAuditHistory
{
   @JsonProperty("id")
   private Long        id;
   @JsonProperty("doctorId")
   private String      doctorId;
   @JsonProperty("doctorName")
   private String      doctorName;
   /**
    * Boolean rather than boolean, so an unset flag stays null and is omitted instead of being read
    * as false.
    */
   @JsonProperty("assigned")
   private Boolean     assigned;
   @JsonProperty("updatedBy")
   private String      updatedBy;
   /**
    * These three times are Long millisecond values; a missing time stays null instead of becoming
    * 0.
    */
   @JsonProperty("updatedTimeMillis")
   private Long        updatedTimeMillis;
   @JsonProperty("approvedTimeMillis")
   private Long        approvedTimeMillis;
   @JsonProperty("assignmentTimeMillis")
   private Long        assignmentTimeMillis;
   @JsonProperty("status")
   private String      status;
   @JsonProperty("vendorPrescriptionReferenceId")
   private String      vendorPrescriptionReferenceId;
   @JsonProperty("holdOrRejectionReason")
   private String      holdOrRejectionReason;
   @JsonProperty("holdOrRejectionSubReason")
   private String      holdOrRejectionSubReason;
}
