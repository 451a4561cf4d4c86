/*
 * Maps the site settings object of a session info reply with Jackson, with unknown keys ignored.
 * Every flag is a boxed Boolean and so has three states: true, false, or null when the reply omits
 * the key. Unboxing a null flag in a condition throws a NullPointerException, so callers must
 * treat null on its own.
 */
package com.vallalor.maestro.vizportal.webClientApi.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Site settings carried by the session info.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SiteSettings {

    /**
     * The three flowParameters flags are read independently; nothing here ties the AnyType or
     * SystemType flag to flowParametersEnabled.
     */
    private Boolean flowParametersEnabled;
    private Boolean flowParametersAnyTypeEnabled;
    private Boolean flowParametersSystemTypeEnabled;
    private Boolean generativeAiPrep;
    /**
     * Bound by its full field name like the others, so the JSON key must match this long name
     * exactly.
     */
    private Boolean flowFederationStrategySelectedConnectionEnabled;

    public Boolean getFlowParametersEnabled() {
        return flowParametersEnabled;
    }

    public void setFlowParametersEnabled(Boolean flowParametersEnabled) {
        this.flowParametersEnabled = flowParametersEnabled;
    }

    public Boolean getFlowParametersAnyTypeEnabled() {
        return flowParametersAnyTypeEnabled;
    }

    public void setFlowParametersAnyTypeEnabled(Boolean flowParametersAnyTypeEnabled) {
        this.flowParametersAnyTypeEnabled = flowParametersAnyTypeEnabled;
    }

    public Boolean getFlowParametersSystemTypeEnabled() {
        return flowParametersSystemTypeEnabled;
    }

    public void setFlowParametersSystemTypeEnabled(Boolean flowParametersSystemTypeEnabled) {
        this.flowParametersSystemTypeEnabled = flowParametersSystemTypeEnabled;
    }

    public Boolean getGenerativeAiPrep() {
        return generativeAiPrep;
    }

    public void setGenerativeAiPrep(Boolean generativeAiPrep) {
        this.generativeAiPrep = generativeAiPrep;
    }

    public Boolean getFlowFederationStrategySelectedConnectionEnabled() {
        return flowFederationStrategySelectedConnectionEnabled;
    }

    public void setFlowFederationStrategySelectedConnectionEnabled(Boolean flowFederationStrategySelectedConnectionEnabled) {
        this.flowFederationStrategySelectedConnectionEnabled = flowFederationStrategySelectedConnectionEnabled;
    }
}
