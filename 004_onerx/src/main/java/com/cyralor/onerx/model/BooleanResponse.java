/*
 * A GenericResponseEntity with a Boolean in data; the constructor only passes data and error up.
 */
package com.cyralor.onerx.model;

import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.common.model.GenericResponseEntity;

public class BooleanResponse extends GenericResponseEntity<Boolean> {

    public BooleanResponse(Boolean data, ApiResponseStatus error) {
        super(data, error);
    }
}
