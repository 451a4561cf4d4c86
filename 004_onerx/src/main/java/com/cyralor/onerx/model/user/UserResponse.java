/*
 * Wraps one UserDetails together with a status; the only constructor needs both.
 */
package com.cyralor.onerx.model.user;

public class UserResponse extends com.cyralor.onerx.common.model.GenericResponseEntity<com.cyralor.onerx.model.user.UserDetails> {
    public UserResponse(com.cyralor.onerx.model.user.UserDetails data, com.cyralor.onerx.common.model.ApiResponseStatus error) { super(data, error); }
}
