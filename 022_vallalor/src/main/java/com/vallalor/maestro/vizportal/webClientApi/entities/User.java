/*
 * Maps the signed-in user of a session info reply with Jackson, with unknown keys ignored. It is a
 * flat holder of twelve String fields and three boxed Boolean flags. Each has a getter and setter
 * that only read or write it, so any key the reply omits stays null. Several fields look alike (id
 * and userId, name and userName, displayName), but each is bound to its own JSON key, and nothing
 * here copies one into another.
 */
package com.vallalor.maestro.vizportal.webClientApi.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The signed-in user of a session, as the web client API returns it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User {

    /**
     * Read from the key id only; userId and systemUserId come from their own keys and may differ
     * or be null on their own.
     */
    private String id;
    private String userId;
    private String name;
    private String userName;
    private String displayName;
    private String domainName;
    private String userImageUrl;
    /**
     * language and locale arrive as plain strings, and nothing here parses them into a
     * java.util.Locale.
     */
    private String language;
    private String locale;
    private String domainId;
    private String systemUserId;
    private String siteRoleId;
    /**
     * The Boolean flags stay null when omitted, so unboxing one without a null check throws a
     * NullPointerException.
     */
    private Boolean canWebEditFlow;
    private Boolean canUsePrepAgent;
    /**
     * VizportalWebClientApiClient.updateShowPrepConductorAwareness sends a new value for this flag
     * to the server.
     */
    private Boolean showPrepConductorAwareness;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }

    public void setUserImageUrl(String userImageUrl) {
        this.userImageUrl = userImageUrl;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getDomainId() {
        return domainId;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public String getSystemUserId() {
        return systemUserId;
    }

    public void setSystemUserId(String systemUserId) {
        this.systemUserId = systemUserId;
    }

    public String getSiteRoleId() {
        return siteRoleId;
    }

    public void setSiteRoleId(String siteRoleId) {
        this.siteRoleId = siteRoleId;
    }

    public Boolean getCanWebEditFlow() {
        return canWebEditFlow;
    }

    public void setCanWebEditFlow(Boolean canWebEditFlow) {
        this.canWebEditFlow = canWebEditFlow;
    }

    public Boolean getCanUsePrepAgent() {
        return canUsePrepAgent;
    }

    public void setCanUsePrepAgent(Boolean canUsePrepAgent) {
        this.canUsePrepAgent = canUsePrepAgent;
    }

    public Boolean getShowPrepConductorAwareness() {
        return showPrepConductorAwareness;
    }

    public void setShowPrepConductorAwareness(Boolean showPrepConductorAwareness) {
        this.showPrepConductorAwareness = showPrepConductorAwareness;
    }
}
