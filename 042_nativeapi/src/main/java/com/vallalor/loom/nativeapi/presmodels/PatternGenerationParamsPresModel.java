/*
 * Inputs for generating patterns over a column: the column name, sample strings, a delimiter, a
 * custom split mode, a split count and a locale string.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.enums.CustomSplitMode;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class PatternGenerationParamsPresModel extends BasePresentationModel {
    @JsonProperty("patternGenerationColumn")
    public String patternColumnName;
    @JsonProperty("inputSamples")
    public String[] samples;
    @JsonProperty("splitDelimiter")
    public String splitDelimiter;
    @JsonProperty("customSplitModePrep")
    public CustomSplitMode customSplitMode;
    /**
     * A primitive int, so it is always written and reads as 0 when the key is missing.
     */
    @JsonProperty("numberOfSplit")
    public int numSplit;
    @JsonProperty("localePrep")
    public String locale;
}
