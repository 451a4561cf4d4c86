/*
 * A GenericResponseEntity with any Number in data; the constructor only passes data and error up.
 */
package com.cyralor.onerx.model;

import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.common.model.GenericResponseEntity;

public class NumberResponse extends GenericResponseEntity<Number> {

    public NumberResponse(Number data, ApiResponseStatus error) {
        super(data, error);
    }
}
