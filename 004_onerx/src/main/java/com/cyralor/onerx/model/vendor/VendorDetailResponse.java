/*
 * Pairs one VendorDetails payload with an ApiResponseStatus by handing both to the shared generic
 * response constructor.
 */
package com.cyralor.onerx.model.vendor;

import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.common.model.GenericResponseEntity;

public class VendorDetailResponse extends GenericResponseEntity<VendorDetails> {

    public VendorDetailResponse(VendorDetails data, ApiResponseStatus error) {
        super(data, error);
    }
}
