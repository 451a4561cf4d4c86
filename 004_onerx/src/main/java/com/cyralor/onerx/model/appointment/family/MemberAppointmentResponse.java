/*
 * Wraps a single MemberAppointmentDetail and an ApiResponseStatus in the shared
 * GenericResponseEntity envelope.
 */
package com.cyralor.onerx.model.appointment.family;

import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.common.model.GenericResponseEntity;

public class MemberAppointmentResponse extends GenericResponseEntity<MemberAppointmentDetail> {

    public MemberAppointmentResponse(MemberAppointmentDetail data, ApiResponseStatus error) {
        super(data, error);
    }

    /**
     * The empty constructor lets Jackson create the response before filling its fields.
     */
    public MemberAppointmentResponse(){}
}
