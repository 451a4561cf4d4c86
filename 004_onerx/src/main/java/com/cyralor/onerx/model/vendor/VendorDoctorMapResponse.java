/*
 * Sets the shared generic response type to a list of VendorDoctorMapResponseEntity items and
 * passes the list and status straight to the parent.
 */
package com.cyralor.onerx.model.vendor;

import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.common.model.GenericResponseEntity;

import java.util.List;

public class VendorDoctorMapResponse extends GenericResponseEntity<List<VendorDoctorMapResponseEntity>> {
    public VendorDoctorMapResponse(List<VendorDoctorMapResponseEntity> data, ApiResponseStatus error) {
        super(data, error);
    }
}
