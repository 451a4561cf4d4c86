/*
 * Holds settings bound from properties under the maestro prefix: a map of boolean feature flags
 * and a nested group of app settings. Both fields are final and exposed only by getters, so the
 * binder fills the existing map and sets values through the AppSettings setters rather than
 * replacing either object.
 */
package com.vallalor.loom.rest.spring;

import java.util.HashMap;
import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "maestro")
public class MaestroAppConfigurationProperties
{
    /**
     * Filled from keys of the form maestro.feature-flags.<name>. PropertySourceInitializer
     * prefixes every feature-flag file key with maestro., so a YAML entry feature-flags: {x: true}
     * arrives here as key x with value true.
     */
    private final Map<String, Boolean> featureFlags = new HashMap<>();
    private final AppSettings appSettings = new AppSettings();

    public Map<String, Boolean> getFeatureFlags()
    {
        return featureFlags;
    }

    public AppSettings getAppSettings()
    {
        return appSettings;
    }

    public static class AppSettings
    {
        // The ctor is private to prevent any attempts to construct this class outside of the outer class.
        private AppSettings()
        {
        }

        /**
         * Fields left unbound keep Java defaults: null strings, false booleans and a sampling row
         * limit of 0.
         */
        private String datasourcesFolderPath;

        private String textLocale;
        private String formattersLocale;
        private boolean recommendationsDisabled;
        private long samplingMaxRowLimit;
        private boolean autosave;

        public String getTextLocale()
        {
            return textLocale;
        }

        public void setTextLocale(final String textLocale)
        {
            this.textLocale = textLocale;
        }

        public String getDatasourcesFolderPath()
        {
            return datasourcesFolderPath;
        }

        public void setDatasourcesFolderPath(final String datasourcesFolderPath)
        {
            this.datasourcesFolderPath = datasourcesFolderPath;
        }

        public String getFormattersLocale()
        {
            return formattersLocale;
        }

        public void setFormattersLocale(final String formattersLocale)
        {
            this.formattersLocale = formattersLocale;
        }

        public boolean isRecommendationsDisabled()
        {
            return recommendationsDisabled;
        }

        public void setRecommendationsDisabled(final boolean recommendationsDisabled)
        {
            this.recommendationsDisabled = recommendationsDisabled;
        }

        public long getSamplingMaxRowLimit()
        {
            return samplingMaxRowLimit;
        }

        public void setSamplingMaxRowLimit(final long samplingMaxRowLimit)
        {
            this.samplingMaxRowLimit = samplingMaxRowLimit;
        }

        public void setAutosave(final boolean autosave)
        {
            this.autosave = autosave;
        }

        public boolean getAutosave()
        {
            return autosave;
        }
    }
}
