/*
 * A response whose payload is a list of VendorDetails, with a status; the empty constructor leaves
 * both unset.
 */
package com.cyralor.onerx.model.vendor;

import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.common.model.GenericResponseEntity;

import java.util.List;

public class VendorListResponse extends GenericResponseEntity<List<VendorDetails>> {

    public VendorListResponse(final List<VendorDetails> data, final ApiResponseStatus error) {
        super(data, error);
    }

    public VendorListResponse() {
    }
}
