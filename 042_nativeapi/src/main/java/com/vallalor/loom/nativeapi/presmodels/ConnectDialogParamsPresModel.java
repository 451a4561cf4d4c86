/*
 * Parameters for a connect dialog: a connection class, a flow name, a connection ID, initial SQL
 * and nested connection parameters.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ConnectDialogParamsPresModel extends BasePresentationModel {
  @JsonProperty("connectionClass")
  public String connectionClass;

  @JsonProperty("flowName")
  public String flowName;

  @JsonProperty("connectionId")
  public String connectionId;

  @JsonProperty("initialSql")
  public String initialSql;

  /**
   * Maps to the "widgetConnectionParams" key; the nested model is written with its own mapping and
   * left out entirely when null.
   */
  @JsonProperty("widgetConnectionParams")
  public ConnectionParamsPresModel connectionParams;
}
