/*
 * Describes a prompt variable: identifiers and display text, requirement, edit, prompt and
 * multi-value flags, its current values, server metadata and an open attribute map.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

import java.util.HashMap;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class PromptVariablePresModel extends BasePresentationModel {
    @JsonProperty("variableGuid")
    public String variableGUID;
    @JsonProperty("fullVariableName")
    public String fullVariableName;
    @JsonProperty("variableDisplayName")
    public String variableDisplayName;
    @JsonProperty("variableDescription")
    public String variableDescription;
    /**
     * The boolean flags here are primitives, so NON_NULL never drops them, and a missing key on
     * input yields false.
     */
    @JsonProperty("isRequired")
    public boolean isValueRequired;
    @JsonProperty("isUserEditable")
    public boolean isUserEditable;
    @JsonProperty("isUserPrompted")
    public boolean isUserPrompted;
    @JsonProperty("promptText")
    public String promptText;
    @JsonProperty("supportsMultipleValues")
    public boolean doesSupportMultipleValues;
    @JsonProperty("variableValues")
    public VariableValuePresModel[] variableValues;
    @JsonProperty("serverVariableMetadata")
    public ServerVariableMetadataPresModel serverVariableMetadata;
    /**
     * Values are typed Object, so Jackson fills them with strings, numbers, booleans, lists or
     * maps as the JSON dictates.
     */
    @JsonProperty("variableAttributes")
    public HashMap<String, Object> variableAttributes;
}
