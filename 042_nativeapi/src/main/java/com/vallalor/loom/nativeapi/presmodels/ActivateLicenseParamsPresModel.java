/*
 * Request parameters holding a single product key, written under "productKey" and left out when
 * null.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ActivateLicenseParamsPresModel extends BasePresentationModel {
  @JsonProperty("productKey")
  public String productKey;
}
