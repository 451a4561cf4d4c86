/*
 * Carries a single catalog name under catalogName, dropped from JSON when null.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class CubeCatalogPresModel extends BasePresentationModel {
  @JsonProperty("catalogName")
  public String catalogName;

  public CubeCatalogPresModel() {}
}
