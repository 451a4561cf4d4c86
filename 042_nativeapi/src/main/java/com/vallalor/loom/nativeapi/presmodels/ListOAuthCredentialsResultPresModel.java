/*
 * Result of listing OAuth credentials: an array of OAuthCredentialsInfoPresModel under
 * oauthCredentialsInfos and an OAuthErrorPresModel under oauthError, each dropped from the JSON
 * when null.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ListOAuthCredentialsResultPresModel extends BasePresentationModel {
    @JsonProperty("oauthCredentialsInfos")
    public OAuthCredentialsInfoPresModel[] oAuthCredentialsInfos;
    @JsonProperty("oauthError")
    public OAuthErrorPresModel error;
}
