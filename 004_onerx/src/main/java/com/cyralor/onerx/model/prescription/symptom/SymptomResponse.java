/*
 * Wraps one SymptomDetails with an ApiResponseStatus for the GenericResponseEntity constructor.
 */
package com.cyralor.onerx.model.prescription.symptom;

import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.common.model.GenericResponseEntity;

public class SymptomResponse extends GenericResponseEntity<SymptomDetails> {
    public SymptomResponse(SymptomDetails data, ApiResponseStatus error) {
        super(data, error);
    }
}
