/*
 * Immutable JSON value that pairs a session identifier with a document identifier. Jackson builds
 * it through the annotated constructor and writes both public fields back under the same names.
 */
package com.vallalor.loom.rest.api.autosave;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AutosaveDraftIdentifier {
    @JsonProperty
    public final String sessionIdentifier;

    @JsonProperty
    public final String docIdentifier;

    public AutosaveDraftIdentifier(@JsonProperty("sessionIdentifier") String sessionIdentifier,
                                   @JsonProperty("docIdentifier") String docIdentifier){
        this.sessionIdentifier = sessionIdentifier;
        this.docIdentifier = docIdentifier;
    }
}
