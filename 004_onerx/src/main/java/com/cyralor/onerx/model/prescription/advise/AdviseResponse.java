/*
 * Binds the shared generic response type to AdviseDetails, so a response carries one advise record
 * plus an ApiResponseStatus.
 */
package com.cyralor.onerx.model.prescription.advise;

import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.common.model.GenericResponseEntity;

public class AdviseResponse extends GenericResponseEntity<AdviseDetails> {

    public AdviseResponse(AdviseDetails data, ApiResponseStatus error) {
        super(data, error);
    }
}
