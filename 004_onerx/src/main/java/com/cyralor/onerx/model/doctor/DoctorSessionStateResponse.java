/*
 * Wraps one DoctorSessionState in the shared response shape; its only constructor needs both data
 * and status.
 */
package com.cyralor.onerx.model.doctor;

public class DoctorSessionStateResponse extends com.cyralor.onerx.common.model.GenericResponseEntity<com.cyralor.onerx.model.doctor.DoctorSessionState> {
    public DoctorSessionStateResponse(com.cyralor.onerx.model.doctor.DoctorSessionState data, com.cyralor.onerx.common.model.ApiResponseStatus error) { super(data, error); }
}
