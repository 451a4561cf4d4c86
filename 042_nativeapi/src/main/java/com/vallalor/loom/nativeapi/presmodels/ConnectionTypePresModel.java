/*
 * Describes one selectable connection type in JSON through Jackson: its data source class, label,
 * category, licence, enabled and driver flags, disabled state, proxy prefix and accepted file
 * extensions.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.enums.ConnectionTypeCategory;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ConnectionTypePresModel extends BasePresentationModel {
  /**
   * The key is valueClassAttr, unrelated to the field name dataSourceClass.
   */
  @JsonProperty("valueClassAttr")
  public String dataSourceClass;

  @JsonProperty("label")
  public String label;

  @JsonProperty("isLicensed")
  public boolean isLicensed;

  @JsonProperty("connectionTypeCategory")
  public ConnectionTypeCategory category;

  @JsonProperty("isEnabled")
  public boolean isEnabled;

  @JsonProperty("hasDriver")
  public boolean hasDriver;

  @JsonProperty("isDisabledDataConnection")
  public boolean isDisabledDataConnection;

  @JsonProperty("proxyUrlPrefix")
  public String corsProxyUrlPrefix;

  /**
   * File extensions travel as a plain string array; a null array is omitted, an empty one is
   * written as [].
   */
  @JsonProperty("fileExtensions")
  public String[] fileExtensions;

  public ConnectionTypePresModel() {}
}
