/*
 * Base JSON shape for errors: a message, an id and an optional string map of extra details.
 * Jackson writes and reads a type name in the "errorType" property to choose the concrete class.
 * toString prints the message and the extra details, one key=value pair per line.
 */
package com.vallalor.loom.rest.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.google.common.base.Joiner;

import java.util.Map;

/**
 * On deserialization, the "errorType" value selects the class, and "general" maps to Error.
 */
@JsonTypeInfo(use= JsonTypeInfo.Id.NAME, include= JsonTypeInfo.As.PROPERTY, property="errorType")
@JsonSubTypes({
        @JsonSubTypes.Type(value = Error.class, name = "general"),
})
public class AbstractError {
  @JsonProperty("id")
  public String id;
  @JsonProperty("message")
  public String message;
  @JsonProperty("additionalInfo")
  public Map<String, String> additionalInfo;

  @JsonCreator
  public AbstractError(
          @JsonProperty("message") String message,
          @JsonProperty("id") String id,
          @JsonProperty("additionalInfo") Map<String, String> additionalInfo) {
    this.message = message;
    this.id = id;
    this.additionalInfo = additionalInfo;
  }


  @Override
  public String toString() {
    final StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("Message: " + message);
    stringBuilder.append("\n");
    // The extra details section is left out when the map is null or empty, so the output is then
    // just the message line.
    if (additionalInfo != null && additionalInfo.size() > 0) {
      final Joiner.MapJoiner mapJoiner = Joiner.on("\n").withKeyValueSeparator("=");
      stringBuilder.append("AdditionalInfo : " + mapJoiner.join(additionalInfo));
      stringBuilder.append("\n");
    }
    return stringBuilder.toString();
  }

}
