/*
 * Wraps one DosageRecommendation in the shared response shape.
 */
package com.cyralor.onerx.model.prescription.medicine;

import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.common.model.GenericResponseEntity;
import com.cyralor.onerx.service.pojo.dosage.DosageRecommendation;

public class MedicineResponse extends GenericResponseEntity<DosageRecommendation> {

    /**
     * Passes the recommendation and the status to the base constructor.
     */
    public MedicineResponse(final DosageRecommendation data, final ApiResponseStatus error) {
        super(data, error);
    }

    public MedicineResponse() {
    }
}
