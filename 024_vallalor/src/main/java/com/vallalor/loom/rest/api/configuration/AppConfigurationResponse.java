/*
 * Holds the configuration payload a caller assembles from several sources: a feature flag map,
 * application settings built from configuration properties and session-dependent locales, version
 * strings, and a session info response. The setters for settings and version info take raw inputs
 * and build the nested objects themselves. The nested classes are inner rather than static, so
 * each instance is tied to this outer object. Each setter replaces the whole value, and each
 * getter returns null until its matching setter has run.
 */
package com.vallalor.loom.rest.api.configuration;

import com.vallalor.loom.rest.api.locale.LocaleUtilities;
import com.vallalor.loom.rest.spring.MaestroAppConfigurationProperties;
import com.vallalor.loom.vizportal.webClientApi.entities.SessionInfoResponse;

import java.util.Locale;
import java.util.Map;

public class AppConfigurationResponse {

    private Map<String, Boolean> featureFlags;
    private AppSettings appSettings;
    private VersionInfo versionInfo;
    private SessionInfoResponse sessionInfoResponse;

    public Map<String, Boolean> getFeatureFlags() {
        return featureFlags;
    }

    public AppSettings getAppSettings() {
        return appSettings;
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public SessionInfoResponse getSessionInfoResponse() {
        return sessionInfoResponse;
    }

    public void setFeatureFlags(Map<String, Boolean> featureFlags) {
        this.featureFlags = featureFlags;
    }

    /**
     * The parameter type is fully qualified because its simple name clashes with the inner
     * AppSettings class declared below; the properties object is only read while the inner object
     * is built and is not kept.
     */
    public void setAppSettings(MaestroAppConfigurationProperties.AppSettings appSettings, SessionInfoProvider sessionInfoProvider, boolean telemetryEnabled, Long maxConcurrentSessionPerUser, Locale browserRequestLocale) {
        this.appSettings = new AppSettings(appSettings, sessionInfoProvider, telemetryEnabled, maxConcurrentSessionPerUser, browserRequestLocale);
    }

    public void setVersionInfo(String appVersion, String buildVersion) {
        this.versionInfo = new VersionInfo(appVersion, buildVersion);
    }

    public void setSessionInfoResponse(SessionInfoResponse sessionInfo) { sessionInfoResponse = sessionInfo; }

    /**
     * A snapshot taken at construction: every field is copied or computed in the constructor and
     * there are no setters, so later changes to the configuration properties do not show up here.
     */
    public class AppSettings {
        private String datasourcesFolderPath;
        private String textLocale;
        private String formattersLocale;
        private boolean recommendationsDisabled;
        private boolean telemetryEnabled;
        private long samplingMaxRowLimit;
        private boolean fileRecoveryEnabled;
        /**
         * A boxed Long, unlike samplingMaxRowLimit, so a null passed by the caller is kept as is
         * and returned by the getter.
         */
        private Long maxConcurrentSessionPerUser;

        public AppSettings(MaestroAppConfigurationProperties.AppSettings configAppSettings, SessionInfoProvider sessionInfoProvider, boolean telemetryEnabled, Long maxConcurrentSessionPerUser, Locale browserRequestLocale){
            this.datasourcesFolderPath = configAppSettings.getDatasourcesFolderPath();
            // LocaleUtilities resolves both locales from the same three inputs: the configured
            // settings, the session info provider and the browser request locale. Only the
            // resolved string is stored.
            this.textLocale = LocaleUtilities.getCorrectTextLocale(configAppSettings, sessionInfoProvider, browserRequestLocale);
            this.formattersLocale = LocaleUtilities.getCorrectFormattersLocale(configAppSettings, sessionInfoProvider, browserRequestLocale);
            this.recommendationsDisabled = configAppSettings.isRecommendationsDisabled();
            this.telemetryEnabled = telemetryEnabled;
            this.samplingMaxRowLimit = configAppSettings.getSamplingMaxRowLimit();
            // The configured autosave setting is exposed under the name fileRecoveryEnabled.
            this.fileRecoveryEnabled = configAppSettings.getAutosave();
            this.maxConcurrentSessionPerUser = maxConcurrentSessionPerUser;
        }

        public String getTextLocale() {
            return textLocale;
        }

        public String getDatasourcesFolderPath() {
            return datasourcesFolderPath;
        }

        public String getFormattersLocale() {
            return formattersLocale;
        }

        public boolean isTelemetryEnabled() {
            return telemetryEnabled;
        }

        public boolean isRecommendationsDisabled() {
            return recommendationsDisabled;
        }

        public long getSamplingMaxRowLimit() {
            return samplingMaxRowLimit;
        }

        public boolean getFileRecoveryEnabled() {
            return fileRecoveryEnabled;
        }

        public Long getMaxConcurrentSessionPerUser() {
            return maxConcurrentSessionPerUser;
        }
    }

    public class VersionInfo{

        private String externalVersion;
        private String buildVersion;

        public VersionInfo(String buildVersion, String externalVersion) {
            this.externalVersion = externalVersion;
            this.buildVersion = buildVersion;
        }

        public String getExternalVersion() {
            return externalVersion;
        }

        public String getBuildVersion() {
            return buildVersion;
        }
    }
}
