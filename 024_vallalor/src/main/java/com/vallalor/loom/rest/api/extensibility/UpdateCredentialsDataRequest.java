/*
 * Carries regular and sensitive credential values as two string-to-string maps in a mutable bean;
 * the two-argument constructor and the setters keep whatever maps they are given.
 */
package com.vallalor.loom.rest.api.extensibility;

import java.util.HashMap;
import java.util.Map;

public class UpdateCredentialsDataRequest {
    private Map<String, String> regular;
    private Map<String, String> sensitive;

    public UpdateCredentialsDataRequest(Map<String, String> regular, Map<String, String> sensitive) {
        this.regular = regular;
        this.sensitive = sensitive;
    }

    /**
     * Starts both maps empty rather than null, so a request built this way can be filled through
     * the getters without a null check.
     */
    public UpdateCredentialsDataRequest() {
        this.regular = new HashMap<>();
        this.sensitive = new HashMap<>();
    }

    public Map<String, String> getRegular() {
        return regular;
    }

    public void setRegular(Map<String, String> regular) {
        this.regular = regular;
    }

    public Map<String, String> getSensitive() {
        return sensitive;
    }

    public void setSensitive(Map<String, String> sensitive) {
        this.sensitive = sensitive;
    }
}
