/*
 * Lists a connection's warehouses in two forms: plain strings under connectionWarehouses and name
 * pairs under warehouseNamesList.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class WarehouseEnumerationPresModel extends BasePresentationModel {
  /**
   * Either array is dropped from the JSON when it is null.
   */
  @JsonProperty("connectionWarehouses") public String[] warehouseInfos;
  @JsonProperty("warehouseNamesList") public WarehouseNamesPresModel[] warehouseNames;
}
