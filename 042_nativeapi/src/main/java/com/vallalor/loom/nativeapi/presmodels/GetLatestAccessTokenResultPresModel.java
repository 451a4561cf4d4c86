/*
 * Response with an access token string and an optional OAuth error object; whichever is null is
 * dropped from the written JSON.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class GetLatestAccessTokenResultPresModel extends BasePresentationModel {
    @JsonProperty("accessToken")
    public String accessToken;

    @JsonProperty("oauthError")
    public OAuthErrorPresModel oAuthError;
}
