/*
 * Wraps a list of Procedure values together with an ApiResponseStatus by passing both to the
 * GenericResponseEntity constructor.
 */
package com.cyralor.onerx.model.prescription.procedure;

import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.common.model.GenericResponseEntity;

import java.util.List;

public class ProcedureAutoSuggestResponse extends GenericResponseEntity<List<Procedure>> {
    public ProcedureAutoSuggestResponse(List<Procedure> data, ApiResponseStatus error) {
        super(data, error);
    }
    /**
     * Builds an instance without a list or status through the superclass's no-argument
     * constructor.
     */
    public ProcedureAutoSuggestResponse(){ super();}
}
