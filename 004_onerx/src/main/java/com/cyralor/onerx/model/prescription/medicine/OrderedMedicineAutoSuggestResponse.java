/*
 * A typed API response whose payload is a list of ordered-medicine suggestions, with a status from
 * the shared response base; the empty constructor leaves both unset.
 */
package com.cyralor.onerx.model.prescription.medicine;

import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.common.model.GenericResponseEntity;

import java.util.List;

public class OrderedMedicineAutoSuggestResponse extends GenericResponseEntity<List<OrderedMedicineAutoSuggest>> {

    public OrderedMedicineAutoSuggestResponse(final List<OrderedMedicineAutoSuggest> data, final ApiResponseStatus error) {
        super(data, error);
    }

    public OrderedMedicineAutoSuggestResponse() {
    }
}
