/*
 * Result of cancelling authentication, holding a single optional OAuth error under the
 * "oauthError" key.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class CancelAuthenticationResultPresModel extends BasePresentationModel {
  /*
  If null, cancellation is successful
  */
  @JsonProperty("oauthError")
  public OAuthErrorPresModel error;
}
