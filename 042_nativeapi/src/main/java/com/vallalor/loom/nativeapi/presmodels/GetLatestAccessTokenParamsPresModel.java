/*
 * Parameters for fetching the latest access token, all strings: the connection class, OAuth
 * username, instance URL, role and client.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class GetLatestAccessTokenParamsPresModel extends BasePresentationModel {
    /**
     * The field provider is read from and written as the key 'connectionClass'.
     */
    @JsonProperty("connectionClass")
    public String provider;

    @JsonProperty("oauthUsernamePrep")
    public String username;

    @JsonProperty("oauthInstanceUrl")
    public String instanceURL;

    @JsonProperty("oauthRole")
    public String role;

    @JsonProperty("oauthClient")
    public String oauthClient;
}
