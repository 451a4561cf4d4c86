/*
 * OAuth credential info: a string stored as provider but keyed connectionClass, an array of
 * OAuthUserInfoPresModel user entries, and an instance URL under oauthInstanceUrl.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class OAuthCredentialsInfoPresModel extends BasePresentationModel {
    @JsonProperty("connectionClass")
    public String provider;
    @JsonProperty("oauthUserInfos")
    public OAuthUserInfoPresModel[] userInfos;
    @JsonProperty("oauthInstanceUrl")
    public String instanceURL;
}
