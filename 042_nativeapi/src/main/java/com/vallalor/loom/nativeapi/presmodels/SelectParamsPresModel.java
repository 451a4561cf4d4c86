/*
 * Request body for a plain SELECT run. It has the same input file, query text, description and
 * serial column fields as the SELECT INTO params, without the output file, attribute maps and
 * command lists.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

/**
 * Params needed to run a 'SELECT' query
 * @see BasePresentationModel
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SelectParamsPresModel extends BasePresentationModel {
    /**
     * All four fields are strings, so the JSON carries only those that are set.
     */
    public @JsonProperty("inputTdsFile") String inputTdsFile;
    public @JsonProperty("inputAqlText") String inputAqlText;
    public @JsonProperty("description") String description;
    public @JsonProperty("serialColumnName") String serialColumnName;
}
