/*
 * Metadata result with an optional error, the connection ID and a column's minimum and maximum
 * values.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ColumnMetadataResultsPresModel extends BasePresentationModel {
  /*
      Error of the metadata request
  */
  @JsonProperty("metadataError")
  public MetadataErrorPresModel error;

  @JsonProperty("connectionId")
  public String connectionId;

  /**
   * The bounds come as strings under "columnValueMin" and "columnValueMax", so the column's type
   * is not checked when they are read.
   */
  @JsonProperty("columnValueMin")
  public String minVal;

  @JsonProperty("columnValueMax")
  public String maxVal;
}
