/*
 * Wraps one ProcedureDetails with an ApiResponseStatus for the GenericResponseEntity constructor;
 * there is no no-argument constructor.
 */
package com.cyralor.onerx.model.prescription.procedure;

import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.common.model.GenericResponseEntity;

public class ProcedureResponse extends GenericResponseEntity<ProcedureDetails> {
    public ProcedureResponse(ProcedureDetails data, ApiResponseStatus error) {
        super(data, error);
    }
}
