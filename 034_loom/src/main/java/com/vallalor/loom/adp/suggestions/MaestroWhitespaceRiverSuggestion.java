/*
 * Holds one suggestion built from JSON through the annotated constructor: a confidence handed to
 * the parent with a fixed name and type, plus sample outputs, a sample input and a list of calcs,
 * each read back through its own getter.
 */
package com.vallalor.loom.adp.suggestions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class MaestroWhitespaceRiverSuggestion extends AdpSuggestion {

    private static final String NAME = "WhitespaceRiverSuggestion";
    private static final String TYPE = "WhitespaceRiverSuggestion";

    @JsonProperty("sampleOutputs")
    private List<String> sampleOutputs;

    @JsonProperty("sampleInput")
    private String sampleInput;

    @JsonProperty("calcs")
    private List<String> calcs;

    @JsonCreator
    public MaestroWhitespaceRiverSuggestion(
            @JsonProperty("confidence")Double confidence,
            @JsonProperty("sampleOutputs")List<String> sampleOutputs,
            @JsonProperty("sampleInput")String sampleInput,
            @JsonProperty("calcs")List<String> calcs
    ) {
        // NAME and TYPE hold the same string, so every instance reports the same value for both.
        super(NAME, TYPE, confidence);
        this.sampleOutputs = sampleOutputs;
        this.sampleInput = sampleInput;
        this.calcs = calcs;
    }

    public List<String> getsampleOutputs() {
        return sampleOutputs;
    }

    public Object getsampleInput() {
        return sampleInput;
    }

    public List<String> getCalcs() {
        return calcs;
    }
}
