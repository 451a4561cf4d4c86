/*
 * Holds the two flags usesOAuth and embedSavedCredential, which Jackson reads from JSON through
 * the annotated constructor; with no setters, the values are fixed after construction.
 */
package com.vallalor.loom.vizportal;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class EmbedSavedCredentialInfo {

    private boolean usesOAuth;
    private boolean embedSavedCredential;

    @JsonCreator
    public EmbedSavedCredentialInfo(@JsonProperty("usesOAuth") boolean usesOAuth,
                                    @JsonProperty("embedSavedCredential") boolean embedSavedCredential) {
        this.usesOAuth = usesOAuth;
        this.embedSavedCredential = embedSavedCredential;
    }

    public boolean getUsesOAuth() {
        return this.usesOAuth;
    }

    public boolean getEmbedSavedCredential() {
        return this.embedSavedCredential;
    }
}
