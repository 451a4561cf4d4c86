/*
 * Maps the site part of a session info reply with Jackson and ignores unknown keys. Each getter
 * and setter only reads or writes one field, and settings nests a SiteSettings object.
 */
package com.vallalor.maestro.vizportal.webClientApi.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The site of a session, as the web client API returns it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Site {

    private String id;
    private String luid;
    private String name;
    private String urlName;
    private String role;
    /**
     * Boxed, so null tells a missing key apart from false.
     */
    private Boolean flowsOnSiteEnabled;
    /**
     * Unlike flowsOnSiteEnabled, this is a primitive boolean, so a missing key reads as false, and
     * its getter uses the is prefix.
     */
    private boolean dataManagementEnabled;
    /**
     * Null when the reply has no settings object.
     */
    private SiteSettings settings;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLuid() {
        return luid;
    }

    public void setLuid(String luid) {
        this.luid = luid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrlName() {
        return urlName;
    }

    public void setUrlName(String urlName) {
        this.urlName = urlName;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public Boolean getFlowsOnSiteEnabled() {
        return flowsOnSiteEnabled;
    }

    public void setFlowsOnSiteEnabled(Boolean flowsOnSiteEnabled) {
        this.flowsOnSiteEnabled = flowsOnSiteEnabled;
    }

    public boolean isDataManagementEnabled() {
        return dataManagementEnabled;
    }

    public void setDataManagementEnabled(boolean dataManagementEnabled) {
        this.dataManagementEnabled = dataManagementEnabled;
    }

    public SiteSettings getSettings() {
        return settings;
    }

    public void setSettings(SiteSettings settings) {
        this.settings = settings;
    }
}
