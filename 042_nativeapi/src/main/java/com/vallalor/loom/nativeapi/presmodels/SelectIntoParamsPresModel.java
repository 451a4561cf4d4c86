/*
 * Request body for a SELECT INTO run, carrying input and output files, query text, attribute maps
 * and command lists. Every field is a reference type, so any field left null is omitted from the
 * JSON.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

import java.util.HashMap;

/**
 * Params needed to run a 'SELECT INTO' query
 * @see BasePresentationModel
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SelectIntoParamsPresModel extends BasePresentationModel {
    public @JsonProperty("inputTdsFile") String inputTdsFile;
    public @JsonProperty("inputAqlText") String inputAqlText;
    public @JsonProperty("outputTdsFile") String outputTdsFile;
    /**
     * The Java names differ from the JSON keys relationAttrs and connectionAttrs, and both maps
     * are sent as flat string-to-string objects.
     */
    public @JsonProperty("relationAttrs") HashMap<String, String> relationAttributes;
    public @JsonProperty("connectionAttrs") HashMap<String, String> connectionAttributes;
    /**
     * The trailing brackets make this an ordinary String[], which Jackson writes as a JSON array
     * or omits when null.
     */
    public @JsonProperty("preOutputCommands") String preOutputCommands[];
    public @JsonProperty("postOutputCommands") String postOutputCommands[];
    public @JsonProperty("description") String description;
    public @JsonProperty("serialColumnName") String serialColumnName;

}
