/*
 * Specialises GenericResponseEntity with DoctorDetails as its data type.
 */
package com.cyralor.onerx.model.doctor;

import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.common.model.GenericResponseEntity;

public class CreateDoctorResponse extends GenericResponseEntity<DoctorDetails> {
    public CreateDoctorResponse(DoctorDetails data, ApiResponseStatus error) {
        super(data, error);
    }
    /**
     * Implicitly calls the parent's no-argument constructor, which the parent must provide.
     */
    public CreateDoctorResponse() {
    }
}
