package com.vallalor.loom.rest.api.extensibility;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * The regular (not sensitive) credential values of a script type, as returned to the client.
 */
public class CredentialsData {
    @JsonProperty("regular")
    private final Map<String, String> regular;

    @JsonCreator
    public CredentialsData(@JsonProperty("regular") Map<String, String> regular) {
        this.regular = regular;
    }

    public Map<String, String> getRegular() {
        return regular;
    }
}
