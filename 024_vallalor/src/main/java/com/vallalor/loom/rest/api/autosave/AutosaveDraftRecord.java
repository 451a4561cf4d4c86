/*
 * Immutable JSON record that locates one stored draft: its identifier, where the draft copy is
 * kept, the file it came from and when it was last modified. Jackson reads it through the
 * annotated constructor and writes the four public fields.
 */
package com.vallalor.loom.rest.api.autosave;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AutosaveDraftRecord {
    @JsonProperty("draftIdentifier")
    public final AutosaveDraftIdentifier draftIdentifier;

    @JsonProperty("draftLocation")
    public final String draftLocation;

    @JsonProperty("originalFileLocation")
    public final String originalFileLocation;

    @JsonProperty("lastModifiedISO")
    public final String lastModifiedISO;

    /**
     * Shortcut to the nested session identifier. It throws NullPointerException when
     * draftIdentifier is null.
     */
    public String getSessionId() { return draftIdentifier.sessionIdentifier; }

    public AutosaveDraftRecord(@JsonProperty("draftIdentifier") AutosaveDraftIdentifier draftIdentifier,
                               @JsonProperty("draftLocation") String draftLocation,
                               @JsonProperty("originalFileLocation") String originalFileLocation,
                               @JsonProperty("lastModifiedISO") String lastModifiedISO){
        this.draftIdentifier = draftIdentifier;
        this.draftLocation = draftLocation;
        this.originalFileLocation = originalFileLocation;
        this.lastModifiedISO = lastModifiedISO;
    }


}
