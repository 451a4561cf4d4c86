package com.vallalor.loom.einsteingpt.client.auth;

/**
 * The product feature a generative AI call is made for. The service authorizes and meters each
 * call by it; value() is the name sent with the call.
 */
public enum EinsteinFeatureId {
    CalcAssistant("PrepCalcAssistant"),
    Copilot("PrepCopilot");

    private final String value;

    EinsteinFeatureId(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
