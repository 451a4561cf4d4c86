/*
 * Holds the server, site, user and feature-flag details that a REST configuration call reports, as
 * a mutable bean with the default no-argument constructor and one getter and one setter per field.
 * Nothing is computed or checked here: every setter stores its argument as given and every getter
 * returns the stored value. Until a setter runs, the String, map and version fields stay null and
 * every boolean stays false, so readers must cope with unset values. Jackson derives the JSON
 * property names from the accessors, and two of them carry an explicit name.
 */
package com.vallalor.loom.rest.api.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.versioning.MaestroSoftwareVersion;
import com.vallalor.loom.vizportal.DatasourceInfo;
import com.vallalor.loom.vizportal.ProjectInfo;

import java.util.Map;

public class TableauServerInfo {

    // The FQDN of the TabSrv to which WebEdit is "attached"
    private String serverHost;

    // The display name of the site to which the WebEdit instance is "attached"
    // ("Default")
    private String siteName;

    // The URL name of the site to which the WebEdit instance is "attached"
    // ("")
    private String siteUrlName;

    // The user name as whom the WebEdit instance is authenticated
    // ("admin")
    private String userName;

    // The user id as whom the WebEdit instance is authenticated
    // (1)
    private String userId;

    // The user's display name
    private String userDisplayName;

    // The URL of the user's image [in VizPortal]
    private String userImageUrl;

    // The name of the domain to which the user belongs
    // ("LOCAL", "LDAPS")
    private String domainName;

    /**
     * Identifier that goes with domainName. It is stored and returned as an opaque String, with no
     * format check and no link to domainName enforced.
     */
    private String domainId;

    // Whether the current configuration allows one to connect to datasources
    // (true)
    private boolean canConnectToDatasources;

    // Whether the current configuration allows one to embed datasource
    // credentials
    // (true)
    private boolean canEmbedCredentials;

    // Whether the TabSrv is an on-prem instance
    private boolean isOnPrem;

    // Whether Prep is installed on the same server, or integration with a separate PrepSrv is enabled
    // (true)
    private boolean isPrepServerAvailable;

    // Whether OAuthGoogle is enabled/disabled
    // (false)
    private boolean oauthGoogleEnabled;

    // Whether OAuthSalesforce is enabled/disabled
    // (false)
    private boolean oauthSalesforceEnabled;

    // Whether SavedCredentials is enabled/disabled
    // (false)
    private boolean savedCredentialsEnabled;

    // Info about the projects that may be relevant to the user
    private Map<String, ProjectInfo> projects;

    // Info about the datasources that may be relevant to the user
    private Map<String, DatasourceInfo> datasources;

    /**
     * Version object that is only ever replaced as a whole through its setter. It is null unless
     * setMaestroSoftwareVersion has been called.
     */
    private MaestroSoftwareVersion maestroSoftwareVersion;

    /**
     * Each of these five flags is read through a get-prefixed getter. Under Jackson's default
     * naming that gives JSON properties with the same names as the fields, such as
     * flowAutoSaveEnabled and dataManagementEnabled.
     */
    private boolean flowAutoSaveEnabled;
    private boolean flowParametersEnabled;
    private boolean flowParametersAnyTypeEnabled;
    private boolean flowParametersSystemTypeEnabled;
    private boolean dataManagementEnabled;

    // Info about whether the server has Conductor awareness enabled
    // (true)
    private boolean prepConductorAwarenessEnabled;

    // Whether Tableau Agent is Enabled
    private boolean isTableauAgentEnabled;

    /**
     * Read through a get-prefixed getter, so its JSON name matches the field. Like the other
     * booleans, it stays false until its setter runs.
     */
    private boolean flowFederationStrategySelectedConnectionEnabled;

    // --------------------------------------------------------------------------------------------
    public String getServerHost() {
        return serverHost;
    }

    /**
     * The parameter is called hostName, but it fills serverHost. That is the name getServerHost,
     * and so the JSON property, reports.
     */
    public void setServerHost(String hostName) {
        this.serverHost = hostName;
    }
    // --------------------------------------------------------------------------------------------

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }
    // --------------------------------------------------------------------------------------------

    public String getSiteUrlName() {
        return siteUrlName;
    }

    public void setSiteUrlName(String siteUrlName) {
        this.siteUrlName = siteUrlName;
    }
    // --------------------------------------------------------------------------------------------

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
    // --------------------------------------------------------------------------------------------

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
    // --------------------------------------------------------------------------------------------

    public String getUserDisplayName() {
        return userDisplayName;
    }

    public void setUserDisplayName(String userDisplayName) {
        this.userDisplayName = userDisplayName;
    }
    // --------------------------------------------------------------------------------------------

    public String getUserImageUrl() {
        return userImageUrl;
    }

    public void setUserImageUrl(String userImageUrl) {
        this.userImageUrl = userImageUrl;
    }
    // --------------------------------------------------------------------------------------------

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }
    // --------------------------------------------------------------------------------------------

    public String getDomainId() {
        return this.domainId;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }
    // --------------------------------------------------------------------------------------------

    public boolean getCanConnectToDatasources() {
        // A get prefix on a boolean still gives the JSON property canConnectToDatasources under
        // Jackson's bean naming.
        return canConnectToDatasources;
    }

    public void setCanConnectToDatasources(boolean canConnectToDatasources) {
        this.canConnectToDatasources = canConnectToDatasources;
    }
    // --------------------------------------------------------------------------------------------

    public boolean isCanEmbedCredentials() {
        // Jackson strips the is prefix here and names the property canEmbedCredentials. The result
        // matches the get-style booleans, so the two prefix styles can be mixed without changing
        // names.
        return canEmbedCredentials;
    }

    public void setCanEmbedCredentials(boolean canEmbedCredentials) {
        this.canEmbedCredentials = canEmbedCredentials;
    }
    // --------------------------------------------------------------------------------------------

    @JsonProperty(value = "isOnPrem")
    public boolean isOnPrem() {
        // The annotation on this getter keeps the JSON name isOnPrem. Without it, Jackson would
        // strip the is prefix and emit onPrem, as happens for isTableauAgentEnabled further down.
        return isOnPrem;
    }

    /**
     * The setter name implies the logical property onPrem, which Jackson links to the annotated
     * getter. The explicit isOnPrem name then covers both reading and writing.
     */
    public void setOnPrem(boolean onPrem) {
        isOnPrem = onPrem;
    }
    // --------------------------------------------------------------------------------------------

    @JsonProperty(value = "isPrepServerAvailable")
    public boolean isPrepServerAvailable() {
        // Same pattern as isOnPrem: the annotation produces isPrepServerAvailable in JSON rather
        // than prepServerAvailable.
        return isPrepServerAvailable;
    }

    public void setPrepServerAvailable(boolean prepServerAvailable) {
        isPrepServerAvailable = prepServerAvailable;
    }
    // --------------------------------------------------------------------------------------------

    public MaestroSoftwareVersion getMaestroSoftwareVersion() {
        // Returns the stored version object itself, or null when none has been set.
        return maestroSoftwareVersion;
    }

    public void setMaestroSoftwareVersion(MaestroSoftwareVersion maestroSoftwareVersion) {
        this.maestroSoftwareVersion = maestroSoftwareVersion;
    }
    // --------------------------------------------------------------------------------------------

    public Map<String, ProjectInfo> getProjects() {
        // Returns the stored map itself, not a copy, so changes made through it are visible to
        // this object. It is null until setProjects runs.
        return projects;
    }

    /**
     * Keeps the caller's map reference as is, so later changes to that map show through
     * getProjects.
     */
    public void setProjects(Map<String, ProjectInfo> projects) {
        this.projects = projects;
    }
    // --------------------------------------------------------------------------------------------

    public Map<String, DatasourceInfo> getDatasources() {
        // Follows the same sharing rule as projects: the map reference passes through unchanged in
        // both directions, and it is null when unset.
        return datasources;
    }

    public void setDatasources(Map<String, DatasourceInfo> datasources) {
        this.datasources = datasources;
    }
    // --------------------------------------------------------------------------------------------

    public boolean getOAuthGoogleEnabled() {
        // Jackson lowercases the run of leading capitals in OAuthGoogleEnabled, so the JSON
        // property becomes oauthGoogleEnabled, which matches the field.
        return oauthGoogleEnabled;
    }

    public void setOAuthGoogleEnabled(boolean oauthGoogleEnabled) {
        this.oauthGoogleEnabled = oauthGoogleEnabled;
    }
    // --------------------------------------------------------------------------------------------

    public boolean getOAuthSalesforceEnabled() {
        // Named by the same rule as getOAuthGoogleEnabled, which gives oauthSalesforceEnabled.
        return oauthSalesforceEnabled;
    }

    public void setOAuthSalesforceEnabled(boolean oauthSalesforceEnabled) {
        this.oauthSalesforceEnabled = oauthSalesforceEnabled;
    }
    // --------------------------------------------------------------------------------------------

    public boolean getSavedCredentialsEnabled() {
        // A get-prefixed boolean, exposed as savedCredentialsEnabled.
        return savedCredentialsEnabled;
    }

    public void setSavedCredentialsEnabled(boolean savedCredentialsEnabled) {
        this.savedCredentialsEnabled = savedCredentialsEnabled;
    }
    // --------------------------------------------------------------------------------------------

    public void setFlowAutoSaveEnabled(boolean flowAutoSaveEnabled) {
        // The setter comes before the getter here, but the order in the class has no effect on the
        // property Jackson builds.
        this.flowAutoSaveEnabled = flowAutoSaveEnabled;
    }
    // --------------------------------------------------------------------------------------------

    public boolean getFlowAutoSaveEnabled() {
        return this.flowAutoSaveEnabled;
    }
    // --------------------------------------------------------------------------------------------

    public void setFlowParametersEnabled(boolean flowParametersEnabled){
        this.flowParametersEnabled = flowParametersEnabled;
    }

    public boolean getFlowParametersEnabled() {
        return this.flowParametersEnabled;
    }
    // --------------------------------------------------------------------------------------------

    public void setFlowParametersAnyTypeEnabled(boolean flowParametersAnyTypeEnabled) {
        this.flowParametersAnyTypeEnabled = flowParametersAnyTypeEnabled;
    }

    public boolean getFlowParametersAnyTypeEnabled() {
        return this.flowParametersAnyTypeEnabled;
    }

    // --------------------------------------------------------------------------------------------

    public void setFlowParametersSystemTypeEnabled(boolean flowParametersSystemTypeEnabled) {
        this.flowParametersSystemTypeEnabled = flowParametersSystemTypeEnabled;
    }

    public boolean getFlowParametersSystemTypeEnabled() {
        return this.flowParametersSystemTypeEnabled;
    }

    // --------------------------------------------------------------------------------------------

    public void setDataManagementEnabled(boolean dataManagementEnabled) {
        this.dataManagementEnabled = dataManagementEnabled;
    }

    public boolean getDataManagementEnabled() {
        return dataManagementEnabled;
    }
    // --------------------------------------------------------------------------------------------

    public void setPrepConductorAwarenessEnabled(boolean prepConductorAwarenessEnabled) {
        this.prepConductorAwarenessEnabled = prepConductorAwarenessEnabled;
    }

    public boolean getPrepConductorAwarenessEnabled() {
        return prepConductorAwarenessEnabled;
    }
    // --------------------------------------------------------------------------------------------

    public boolean isTableauAgentEnabled() {
        // This getter has no JsonProperty annotation, so unlike isOnPrem its JSON property is
        // tableauAgentEnabled, not the field name isTableauAgentEnabled.
        return isTableauAgentEnabled;
    }

    public void setTableauAgentEnabled(boolean tableauAgentEnabled) {
        // No this. is needed here because the parameter name differs from the field name.
        isTableauAgentEnabled = tableauAgentEnabled;
    }

    public boolean getFlowFederationStrategySelectedConnectionEnabled() {
        return flowFederationStrategySelectedConnectionEnabled;
    }
    public void setFlowFederationStrategySelectedConnectionEnabled(boolean flowFederationStrategySelectedConnectionEnabled) {
        this.flowFederationStrategySelectedConnectionEnabled = flowFederationStrategySelectedConnectionEnabled;
    }
    // --------------------------------------------------------------------------------------------
}
