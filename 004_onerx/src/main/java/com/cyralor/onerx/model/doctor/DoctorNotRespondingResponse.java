/*
 * Wraps a list of doctor id strings in the shared GenericResponseEntity shape.
 */
package com.cyralor.onerx.model.doctor;

import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.common.model.GenericResponseEntity;

import java.util.List;

/** The doctors marked away for a missed notification. */
public class DoctorNotRespondingResponse extends GenericResponseEntity<List<String>> {

    /**
     * Passes the list and the status straight to the base constructor.
     */
    public DoctorNotRespondingResponse(final List<String> data, final ApiResponseStatus error) {
        super(data, error);
    }

    public DoctorNotRespondingResponse() {
    }
}
