/*
 * Holds the details of one report request as a Lombok-generated bean with accessors, builder and
 * constructors, and Jackson leaves out null fields when it serializes one.
 */
package com.cyralor.onerx.model.reporting;

import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ReportRequestDetails {

  private String id;
  private String reportCode;
  private String vendorId;
  private String subDetails;
  private String status;
  private String requestedBy;
  private Long requestedOn;
  private Long processedOn;
  private Long rowCount;
  private Long fileSizeBytes;
  private String fileName;
  private String errorMessage;
  private Long expiresOn;
  /**
   * As a primitive, this is false unless set and is never null, so NON_NULL always writes it,
   * unlike the boxed Long fields above.
   */
  private boolean downloadable;
}
