/*
 * Maps the server part of a session info JSON reply with Jackson. Unknown properties are ignored,
 * so extra server keys do not break reading. Each value is a plain field with a getter and setter.
 * Boxed Booleans and lists stay null when the JSON omits them. The three oAuth setters carry a
 * JsonAlias naming their exact JSON key.
 */
package com.vallalor.maestro.vizportal.webClientApi.entities;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.util.List;

/**
 * The server of a session, as the web client API returns it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Server {

    private String version;
    /**
     * Boxed like the other flags, so null marks a key missing from the reply, as distinct from
     * false.
     */
    private Boolean embeddedCredentialsEnabled;
    private Boolean savedCredentialsEnabled;
    private Boolean oAuthGoogleEnabled;
    private Boolean oAuthSalesforceEnabled;
    /**
     * The allow lists are null, not empty, when the JSON has no such key.
     */
    private List<String> flowInputNodeAllowList;
    private List<String> flowOutputNodeAllowList;
    /**
     * Elements are untyped, so each entry is whatever Jackson builds for it, such as a map for a
     * JSON object.
     */
    private List<Object> oAuthSettings;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Boolean getEmbeddedCredentialsEnabled() {
        return embeddedCredentialsEnabled;
    }

    public void setEmbeddedCredentialsEnabled(Boolean embeddedCredentialsEnabled) {
        this.embeddedCredentialsEnabled = embeddedCredentialsEnabled;
    }

    public Boolean getSavedCredentialsEnabled() {
        return savedCredentialsEnabled;
    }

    public void setSavedCredentialsEnabled(Boolean savedCredentialsEnabled) {
        this.savedCredentialsEnabled = savedCredentialsEnabled;
    }

    public Boolean getOAuthGoogleEnabled() {
        return oAuthGoogleEnabled;
    }

    /**
     * From this setter name Jackson derives oauthGoogleEnabled, lowercasing the leading capitals,
     * so the alias is what lets the JSON key oAuthGoogleEnabled reach the field; the test reply
     * with true checks this.
     */
    @JsonAlias("oAuthGoogleEnabled")
    public void setOAuthGoogleEnabled(Boolean oAuthGoogleEnabled) {
        this.oAuthGoogleEnabled = oAuthGoogleEnabled;
    }

    public Boolean getOAuthSalesforceEnabled() {
        return oAuthSalesforceEnabled;
    }

    /**
     * Same alias reason as the setter above, for the key oAuthSalesforceEnabled.
     */
    @JsonAlias("oAuthSalesforceEnabled")
    public void setOAuthSalesforceEnabled(Boolean oAuthSalesforceEnabled) {
        this.oAuthSalesforceEnabled = oAuthSalesforceEnabled;
    }

    public List<String> getFlowInputNodeAllowList() {
        return flowInputNodeAllowList;
    }

    public void setFlowInputNodeAllowList(List<String> flowInputNodeAllowList) {
        this.flowInputNodeAllowList = flowInputNodeAllowList;
    }

    public List<String> getFlowOutputNodeAllowList() {
        return flowOutputNodeAllowList;
    }

    public void setFlowOutputNodeAllowList(List<String> flowOutputNodeAllowList) {
        this.flowOutputNodeAllowList = flowOutputNodeAllowList;
    }

    public List<Object> getOAuthSettings() {
        return oAuthSettings;
    }

    /**
     * Same alias reason; with it, an empty JSON array under oAuthSettings reads as an empty list
     * rather than leaving the field null.
     */
    @JsonAlias("oAuthSettings")
    public void setOAuthSettings(List<Object> oAuthSettings) {
        this.oAuthSettings = oAuthSettings;
    }
}
