/*
 * Pairs a warehouse's API name with its display name under the JSON keys datasourceWarehouseName
 * and datasourceWarehouseDisplayName, not the field names; null names are omitted.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class WarehouseNamesPresModel extends BasePresentationModel {
  @JsonProperty("datasourceWarehouseName") public String apiName;
  @JsonProperty("datasourceWarehouseDisplayName") public String displayName;
}
