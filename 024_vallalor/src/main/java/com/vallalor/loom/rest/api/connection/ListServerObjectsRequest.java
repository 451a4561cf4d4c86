/*
 * Wraps the parameterised listing params, the connection info and the ParameterScope needed to
 * resolve the params' attributes. Jackson builds it through the annotated constructor, and it is
 * read through getters only.
 */
package com.vallalor.loom.rest.api.connection;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.nativeapi.presmodels.ConnectionInfoPresModel;

public class ListServerObjectsRequest {
  private ListServerObjectsParamsPresModelWithParameters params;
  private ConnectionInfoPresModel connectionInfo;
  private ParameterScope parameterScope;

  /**
   * Missing JSON keys leave the matching argument null, and nothing is validated here.
   */
  @JsonCreator
  public ListServerObjectsRequest(
      @JsonProperty("params") ListServerObjectsParamsPresModelWithParameters params,
      @JsonProperty("connectionInfo") ConnectionInfoPresModel connectionInfo,
      @JsonProperty("parameterScope") ParameterScope parameterScope) {
    this.params = params;
    this.connectionInfo = connectionInfo;
    this.parameterScope = parameterScope;
  }

  public ListServerObjectsParamsPresModelWithParameters getParams() {
    return params;
  }

  public ConnectionInfoPresModel getConnectionInfo() {
    return connectionInfo;
  }

  /**
   * This class does no resolution itself; pass this scope to getParams().getConnectionAttributes
   * to get plain string values.
   */
  public ParameterScope getParameterScope() {
    return parameterScope;
  }
}
