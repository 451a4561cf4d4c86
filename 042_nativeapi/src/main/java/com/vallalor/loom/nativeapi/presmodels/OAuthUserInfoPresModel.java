/*
 * One OAuth user with username and alias strings, serialized under oauthUsernamePrep and
 * oauthUsernameAlias, each omitted when null.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class OAuthUserInfoPresModel extends BasePresentationModel {
    @JsonProperty("oauthUsernamePrep")
    public String username;
    @JsonProperty("oauthUsernameAlias")
    public String usernameAlias;
}
