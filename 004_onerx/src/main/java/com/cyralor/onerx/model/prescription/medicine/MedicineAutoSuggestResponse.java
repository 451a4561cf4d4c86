/*
 * Wraps a list of MedicineAutoSuggest entries in the shared response shape.
 */
package com.cyralor.onerx.model.prescription.medicine;

import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.common.model.GenericResponseEntity;

import java.util.List;

public class MedicineAutoSuggestResponse extends GenericResponseEntity<List<MedicineAutoSuggest>> {

    /**
     * Hands the list and the status to the base constructor unchanged.
     */
    public MedicineAutoSuggestResponse(final List<MedicineAutoSuggest> data, final ApiResponseStatus error) {
        super(data, error);
    }

    public MedicineAutoSuggestResponse() {
    }
}
