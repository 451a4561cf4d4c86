/*
 * Fixes GenericResponseEntity's type parameter to a paginated list of PatientDocumentDetail, so
 * the concrete element type can be read from the superclass at runtime.
 */
package com.cyralor.onerx.model.patient.document;

import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.common.model.GenericResponseEntity;
import com.cyralor.onerx.common.model.PaginatedResponseEntity;

public class PatientDocumentsListResponse extends
    GenericResponseEntity<PaginatedResponseEntity<PatientDocumentDetail>> {

  public PatientDocumentsListResponse(PaginatedResponseEntity<PatientDocumentDetail> data, ApiResponseStatus error) {
    super(data, error);
  }

  public PatientDocumentsListResponse() {
    super();
  }
}
