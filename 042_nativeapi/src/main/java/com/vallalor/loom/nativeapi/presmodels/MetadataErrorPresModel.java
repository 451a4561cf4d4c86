/*
 * Metadata error carrying only a message string, serialized under messageText and omitted when
 * null.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class MetadataErrorPresModel extends BasePresentationModel {
    @JsonProperty("messageText")
    public String message;
}
