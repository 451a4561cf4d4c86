/*
 * Pairs a connection identifier with its keychain attributes, a string-to-string map sent under
 * connectionKeychain; a null identifier or a null map is omitted from the JSON.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

import java.util.HashMap;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ConnectionKeychainInfoPresModel extends BasePresentationModel {
  @JsonProperty("connectionId")
  public String connectionId;

  @JsonProperty("connectionKeychain")
  public HashMap<String, String> keychainAttributes;
}
