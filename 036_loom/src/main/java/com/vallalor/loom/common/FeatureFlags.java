package com.vallalor.loom.common;

import com.vallalor.featureflag.IFeatureFlagService;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Allows for setting feature flags across maestro. All
 * feature flags must be set via #initialize.
 */
public class FeatureFlags
{
    /**
     * A placeholder feature which should be turned on for active development of future features.
     * Can be disabled by explicitly setting "futureFeature": false.
     */
    public static String FUTURE_FEATURE_FLAG = "futureFeature";

    /**
     * Feature for new actions infrastructure.
     */
    public static String ACTIONS_EVERYWHERE_FEATURE_FLAG = "actionsEverywhere";

    private static Map<String, Boolean> featureFlags = new HashMap<>();
    private static IFeatureFlagService featureFlagService;

    private static boolean useFeatureFlagService;

    private static Logger s_logger = LoggerFactory.getLogger(FeatureFlags.class);

    /**
     * Initialize feature flags for the process from a {@link Map}.
     *
     * @param featureFlags {@link Map} of stringly typed feature flag keys to boolean values
     */
    public static void initialize(Map<String, Boolean> featureFlags)
    {
        s_logger.info("Initializing FeatureFlags without FeatureFlagService");
        FeatureFlags.useFeatureFlagService = false;
        // Merges into any flags already set, and later keys overwrite earlier ones. The stored
        // service reference is left in place but no longer consulted.
        FeatureFlags.featureFlags.putAll(featureFlags);
    }

    /**
     * Initialize feature flags for the process from a {@link Map} and a {@link IFeatureFlagService}.
     *
     * @param featureFlags {@link Map} of stringly typed feature flag keys to boolean values
     */
    public static synchronized void initialize(Map<String, Boolean> featureFlags, IFeatureFlagService featureFlagService)
    {
        // Only the first non-null service is kept. A later call returns here before merging its
        // map, so that call's flags are dropped.
        if (FeatureFlags.featureFlagService != null)
        {
            s_logger.warn("FeatureFlagService already initialized, not initializing again.");
            return;
        }

        FeatureFlags.featureFlags.putAll(featureFlags);
        // The map is still merged when the service is null, and a later call may still install a
        // service.
        if (featureFlagService == null)
            {
                s_logger.warn("Tried to initialize FeatureFlags with FeatureFlagService, but FeatureFlagService is null. Initializing without feature flag service");
                useFeatureFlagService = false;
                return;
            }
        s_logger.info("Initializing FeatureFlags with FeatureFlagService");
        FeatureFlags.featureFlagService = featureFlagService;
        useFeatureFlagService = true;
    }


    /**
     * Check the given {@code featureFlag} to be enabled. Defaults to false if not set.
     */
    public static synchronized boolean isFeatureFlagEnabled(String featureFlag)
    {
        Boolean value = featureFlags.get(featureFlag);
        // A missing key counts as false. This local value becomes the default handed to the
        // service.
        Boolean valueToReturn = value == null ? false : value;
        if (useFeatureFlagService)
        {
            // When a service is in use, its answer takes precedence over the local map.
            return featureFlagService.isEnabled(featureFlag, null, valueToReturn);
        }
        return valueToReturn;
    }

    /**
     * Check the {@code FUTURE_FEATURE_FLAG} to be enabled. Returns false if not set.
     */
    public static boolean isFutureFeatureFlagEnabled()
    {
        // Reads only the local map, even when a feature flag service is in use.
        Boolean value = featureFlags.get(FUTURE_FEATURE_FLAG);
        return value == null ? false : value;
    }
}
