/*
 * Binds the shared generic response type to DiagnosisDetails, so a response carries one diagnosis
 * record plus an ApiResponseStatus.
 */
package com.cyralor.onerx.model.prescription.diagnosis;

import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.common.model.GenericResponseEntity;

public class DiagnosisResponse extends GenericResponseEntity<DiagnosisDetails> {

    public DiagnosisResponse(DiagnosisDetails data, ApiResponseStatus error) {
        super(data, error);
    }
}
