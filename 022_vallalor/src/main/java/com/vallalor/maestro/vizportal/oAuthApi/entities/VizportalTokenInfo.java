/*
 * Holds the token pair that Jackson fills from a JSON answer by mapping the keys access_token and
 * refresh_token onto the two fields, ignoring any other keys.
 */
package com.vallalor.maestro.vizportal.oAuthApi.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An access token and the refresh token that renews it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VizportalTokenInfo {

    @JsonProperty("access_token")
    private String accessToken;
    @JsonProperty("refresh_token")
    private String refreshToken;

    /**
     * Jackson uses this no-argument constructor, then sets the annotated private fields directly.
     */
    public VizportalTokenInfo() {
    }

    public VizportalTokenInfo(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
