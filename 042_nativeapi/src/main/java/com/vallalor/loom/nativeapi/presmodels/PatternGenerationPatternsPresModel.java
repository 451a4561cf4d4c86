/*
 * Output of pattern generation: generated patterns and generated calculation strings as two
 * separate arrays, each omitted when null.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class PatternGenerationPatternsPresModel extends BasePresentationModel {
    @JsonProperty("generatedPatterns")
    public String[] patterns;
    @JsonProperty("generatedCalcs")
    public String[] calcs;
}
