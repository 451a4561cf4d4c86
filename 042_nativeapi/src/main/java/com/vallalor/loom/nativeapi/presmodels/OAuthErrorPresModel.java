/*
 * OAuth error with an OAuthErrorCode and a message, laid out like LicensingErrorPresModel;
 * ListOAuthCredentialsResultPresModel refers to it as its error.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.enums.OAuthErrorCode;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class OAuthErrorPresModel extends BasePresentationModel {
    @JsonProperty("oauthErrorCode")
    public OAuthErrorCode errorCode;
    @JsonProperty("errorMessagePrep")
    public String errorMessage;
}
