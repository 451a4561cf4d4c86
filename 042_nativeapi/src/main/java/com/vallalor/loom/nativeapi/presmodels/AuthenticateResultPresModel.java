package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

import java.util.HashMap;

/**
 * The matching attributes travel under "connectionAttrs", the same key the request models use. A
 * null error, map or token omits its key.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AuthenticateResultPresModel extends BasePresentationModel {
  /**
   * If null, no error occurred.
   */
  @JsonProperty("oauthError")
  public OAuthErrorPresModel oAuthError;

  /**
   * Map of attributes that identify this connection. The map is specific to the
   * connection class
   */
  @JsonProperty("connectionAttrs")
  public HashMap<String, String> oAuthMatchingAttributes;

  /*
  If null, oauthError needs to be filled
  */
  @JsonProperty("accessToken")
  public String accessToken;
}
