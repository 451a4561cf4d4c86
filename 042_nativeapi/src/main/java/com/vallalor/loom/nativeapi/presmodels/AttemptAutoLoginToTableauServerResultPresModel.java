/*
 * Result of an automatic login attempt, holding two tokens and the server URI, with null fields
 * left out of the JSON.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class AttemptAutoLoginToTableauServerResultPresModel extends BasePresentationModel {
  /*
      Access and refresh tokens of the auto login.
  */
  @JsonProperty("accessToken")
  public String accessToken;

  @JsonProperty("refreshToken")
  public String refreshToken;

  /**
   * Named server in Java but read and written as "serverUri".
   */
  @JsonProperty("serverUri")
  public String server;
}
