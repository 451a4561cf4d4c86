/*
 * Request parameters carrying a server URI plus session and XSRF tokens, each omitted from the
 * JSON when null.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ActivateLicenseATRParamsPresModel extends BasePresentationModel {
  @JsonProperty("serverUri")
  public String serverUri;

  @JsonProperty("sessionToken")
  public String sessionToken;

  @JsonProperty("xsrfToken")
  public String xsrfToken;
}
