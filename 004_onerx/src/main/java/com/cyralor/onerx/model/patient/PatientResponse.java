/*
 * Wraps PatientDetails in the generic response type, passing the data and error status straight to
 * its constructor.
 */
package com.cyralor.onerx.model.patient;

import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.common.model.GenericResponseEntity;

public class PatientResponse extends GenericResponseEntity<PatientDetails> {

    public PatientResponse(PatientDetails data, ApiResponseStatus error) {
        super(data, error);
    }

    public PatientResponse() {
    }
}
