/*
 * Response to a compatibility check made of a status code, the minimum compatible version and the
 * server document version as strings, each dropped from the JSON when null.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.enums.CheckCompatibilityStatusCode;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

/**
 * The JSON keys differ from the Java names: statusCode uses "checkCompatibilityStatusCode" and
 * minimumCompatibleVersion uses "minCompatibleVersion".
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CheckCompatibilityResponsePresModel extends BasePresentationModel {
  /*
      Result status of the compatibility check
  */
  @JsonProperty("checkCompatibilityStatusCode")
  public CheckCompatibilityStatusCode statusCode;

  /*
      Minimum compatible version
  */
  @JsonProperty("minCompatibleVersion")
  public String minimumCompatibleVersion;

  /*
      Version of server document
  */
  @JsonProperty("serverDocumentVersion")
  public String serverDocumentVersion;
}
