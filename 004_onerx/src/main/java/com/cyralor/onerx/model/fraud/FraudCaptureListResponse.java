/*
 * Wraps a list of capture items in the shared response type, adding a kycPhotoUrl that is set only
 * through its setter.
 */
package com.cyralor.onerx.model.fraud;

import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.common.model.GenericResponseEntity;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import java.util.List;

/**
 * Equality also compares the inherited response fields.
 */
@EqualsAndHashCode(callSuper = true)
@Getter
@Setter
public class FraudCaptureListResponse extends GenericResponseEntity<List<FraudCaptureItem>> {

    private String kycPhotoUrl;

    public FraudCaptureListResponse(final List<FraudCaptureItem> data, final ApiResponseStatus error) {
        super(data, error);
    }
}
