/*
 * A GenericResponseEntity with a String in data; the constructor only passes data and error up.
 */
package com.cyralor.onerx.model;

import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.common.model.GenericResponseEntity;

public class StringResponse extends GenericResponseEntity<String> {

    public StringResponse(String data, ApiResponseStatus error) {
        super(data, error);
    }
}
