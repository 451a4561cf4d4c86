package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

import java.util.HashMap;

/**
 * provider travels as "connectionClass" and connectionAttributes as "connectionAttrs".
 * shouldReturnAccessToken is primitive, so it is always sent and reads false when absent.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AuthenticateParamsPresModel extends BasePresentationModel {
  /*
      Connection Class ("odbc", "mssql", "sap", etc.)
  */
  @JsonProperty("connectionClass")
  public String provider;

  /*
      Whether an access token should be returned when the authentication
      completes successfully
  */
  @JsonProperty("shouldReturnAccessToken")
  public boolean shouldReturnAccessToken;

  /*
      Map of connection attributes used for the authentication
  */
  @JsonProperty("connectionAttrs")
  public HashMap<String, String> connectionAttributes;
}
