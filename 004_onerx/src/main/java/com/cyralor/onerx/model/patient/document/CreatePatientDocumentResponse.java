/*
 * Carries either a created PatientDocumentDetail or an ApiResponseStatus error. Both constructors
 * only forward to GenericResponseEntity, which holds all state.
 */
package com.cyralor.onerx.model.patient.document;

import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.common.model.GenericResponseEntity;

public class CreatePatientDocumentResponse extends GenericResponseEntity<PatientDocumentDetail> {

    public CreatePatientDocumentResponse(PatientDocumentDetail data, ApiResponseStatus error) {
        super(data, error);
    }
    public CreatePatientDocumentResponse() {
        super();
    }
}
