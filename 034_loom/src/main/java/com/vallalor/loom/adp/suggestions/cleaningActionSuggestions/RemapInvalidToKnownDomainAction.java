/*
 * Suggests replacing invalid values with known ones. The sample values and mappings are parallel
 * arrays, since the domain analyzer fills both entry by entry from one match map. A custom role
 * gets an empty mappings array instead.
 */
package com.vallalor.loom.adp.suggestions.cleaningActionSuggestions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class RemapInvalidToKnownDomainAction extends ActionForInvalidValue {
    private static final String NAME = "RemapInvalidToKnownDomainAction";
    private static final String TYPE = "RemapInvalidToKnownDomainAction";

    @JsonCreator
    public RemapInvalidToKnownDomainAction(
            @JsonProperty("invalidSampleValues") Object[] invalidSampleValues,
            @JsonProperty("invalidValueMappings") Object[] invalidValueMappings) {
        super(NAME, TYPE, invalidSampleValues, invalidValueMappings);
    }
}
