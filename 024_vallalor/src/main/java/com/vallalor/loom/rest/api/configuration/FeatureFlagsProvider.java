package com.vallalor.loom.rest.api.configuration;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.featureflag.IFeatureFlagService;
import com.vallalor.loom.rest.spring.MaestroAppConfigurationProperties;
import com.vallalor.maestro.vizportal.webClientApi.entities.SessionInfoResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Merges site-level flag values from the feature flag service over the locally configured flags.
 */
@Component

public class FeatureFlagsProvider implements IFeatureFlagsProvider {

    private static final Logger logger = LoggerFactory.getLogger(FeatureFlagsProvider.class);

    private MaestroAppConfigurationProperties appConfigurationProperties;
    private IFeatureFlagService featureFlagService;

    public FeatureFlagsProvider(MaestroAppConfigurationProperties appConfigurationProperties, IFeatureFlagService featureFlagService) {
        this.appConfigurationProperties = appConfigurationProperties;
        this.featureFlagService = featureFlagService;
    }

    /**
     * Provides feature flags from the app configuration properties.
     * Feature flags will be possibly updated by the result of featureFlagService.getAllFlagsForSite(siteLuid)
     * when there exists feature flags
     * @param sessionInfoResult the result of the process credentials session info call
     * @return mapping of feature flags
     */
    @Override
    public Map<String, Boolean> getFeatureFlags(SessionInfoResult sessionInfoResult) {
        // The returned map is a copy of the one from the configuration properties, and the copy is
        // modified in place.
        Map<String, Boolean> featureFlags = new HashMap<>(this.appConfigurationProperties.getFeatureFlags());
        featureFlags.putAll(overrideFlagsFromSiteSettingsService(sessionInfoResult, featureFlags));
        return featureFlags;
    }

    /**
     * Returns a map of feature flags that overrides featureFlags if they are returned by featureFlagService.getAllFlagsForSite()
     * @param sessionInfoResult the result from the process credentials response
     * @param originalFeatureFlags the original feature flags intended to be overriden
     * @return a map of feature flags that should override the orignal feature flags
     */
    @VisibleForTesting
    protected Map<String, Boolean> overrideFlagsFromSiteSettingsService(SessionInfoResult sessionInfoResult, Map<String, Boolean> originalFeatureFlags) {
        // Each step in the chain tolerates null. A missing result, site or luid leaves the local
        // flags unchanged.
        String siteLuid = Optional.ofNullable(sessionInfoResult).map(r -> r.getSite()).map(s -> s.getLuid()).orElse(null);
        if (siteLuid == null) {
            logger.warn("siteLuid is null. Returning original feature flags instead of overriding from FeatureFlagService");
            return originalFeatureFlags;
        }

        Map<String, Boolean> featureFlagsForSite = this.featureFlagService.getAllFlagsForSite(siteLuid);

        // Only names already present locally are overridden. For example, with local {a:false,
        // b:true} and site {a:true, c:true}, the result is {a:true, b:true} and c is ignored.
        List<String> localFeatureFlagNames = new ArrayList<>(originalFeatureFlags.keySet());
        List<String> featureFlagNamesForSite = new ArrayList<>(featureFlagsForSite.keySet());

        featureFlagNamesForSite.retainAll(localFeatureFlagNames);
        for (String flagName : featureFlagNamesForSite) {
            originalFeatureFlags.put(flagName, featureFlagsForSite.get(flagName));
        }

        // This is the same map instance that was passed in, now updated.
        return originalFeatureFlags;
    }
}
