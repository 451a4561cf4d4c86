/*
 * Result of a user-reference check with an optional connection error, the connection ID and a
 * primitive flag that is always written, false when unset.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class CheckHasUserReferenceResultPresModel extends BasePresentationModel {
  /*
      Error of the connection
  */
  @JsonProperty("connectionError")
  public ConnectionErrorPresModel error;

  @JsonProperty("connectionId")
  public String connectionId;

  /*
      Does connection have a user reference attached
  */
  @JsonProperty("hasUserReference")
  public boolean hasUserReference;
}
