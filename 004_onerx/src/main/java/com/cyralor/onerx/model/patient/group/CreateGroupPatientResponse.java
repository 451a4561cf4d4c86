/*
 * Response envelope that passes a CreateGroupPatients payload and an ApiResponseStatus straight to
 * GenericResponseEntity, which holds both.
 */
package com.cyralor.onerx.model.patient.group;

import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.common.model.GenericResponseEntity;

public class CreateGroupPatientResponse extends GenericResponseEntity<CreateGroupPatients> {

    public CreateGroupPatientResponse(final CreateGroupPatients data, final ApiResponseStatus error) {
        super(data, error);
    }

    /**
     * Sets nothing here and leaves both values to the superclass's no-arg constructor.
     */
    public CreateGroupPatientResponse() {
    }
}
