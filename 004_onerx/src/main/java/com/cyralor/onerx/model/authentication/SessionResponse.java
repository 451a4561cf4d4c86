/*
 * Response type carrying a Session payload and an ApiResponseStatus, both handed to the generic
 * base constructor.
 */
package com.cyralor.onerx.model.authentication;

import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.common.model.GenericResponseEntity;

public class SessionResponse extends  GenericResponseEntity<Session> {

    public SessionResponse(Session data, ApiResponseStatus error) {
        super(data, error);
    }

    public SessionResponse(){}
}
