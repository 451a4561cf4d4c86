/*
 * Response envelope wrapping a single DoctorMedicineReference with an ApiResponseStatus, built by
 * handing both to the generic base class.
 */
package com.cyralor.onerx.model.prescription.medicine;

import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.common.model.GenericResponseEntity;

public class DoctorMedicineReferenceResponse extends GenericResponseEntity<DoctorMedicineReference> {
    
    public DoctorMedicineReferenceResponse(DoctorMedicineReference data, ApiResponseStatus error) {
        super(data, error);
    }
}
