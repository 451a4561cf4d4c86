/*
 * Holds application version strings, each read from and written to JSON and omitted when null.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class AppVersionInfoPresModel extends BasePresentationModel {
  @JsonProperty("appDocumentVersion")
  public String appDocumentVersion;

  /**
   * From here the Java names drop the key suffix: appProductVersion maps to
   * "appProductVersionPrep", and the next four fields follow the same pattern.
   */
  @JsonProperty("appProductVersionPrep")
  public String appProductVersion;

  @JsonProperty("appAboutVersionPrep")
  public String appAboutVersion;

  @JsonProperty("appBuildVersionPrep")
  public String appBuildVersion;

  @JsonProperty("appBuildDatePrep")
  public String appBuildDate;

  @JsonProperty("appExternalVersionPrep")
  public String appExternalVersion;
}
