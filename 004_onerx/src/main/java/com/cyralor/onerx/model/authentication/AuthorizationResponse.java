/*
 * Response type whose payload is a list of strings.
 */
package com.cyralor.onerx.model.authentication;

import com.cyralor.onerx.common.model.GenericResponseEntity;

import java.util.List;

public class AuthorizationResponse extends GenericResponseEntity<List<String>> {
}
