/*
 * Pairs an access token with a string map of attributes. Both are stored as passed and returned
 * without copying, so changes to the caller's map show through getoAuthMatchingAttributes.
 */
package com.vallalor.minerva.utils;

import java.util.Map;

public class AuthenticateResult {

    private String accessToken;
    private Map<String, String> oAuthMatchingAttributes;

    public AuthenticateResult(String accessToken, Map<String, String> oAuthMatchingAttributes) {
        this.accessToken = accessToken;
        this.oAuthMatchingAttributes = oAuthMatchingAttributes;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Map<String, String> getoAuthMatchingAttributes() {
        return oAuthMatchingAttributes;
    }
}
