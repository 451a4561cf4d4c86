/*
 * Adds Maestro's property sources to the Spring environment before beans are created. initialize
 * first picks server or web properties from process_type. It then loads feature flags from a
 * custom file, the desktop JSON or the server YAML, followed by the SDK, default, version and CLI
 * version files. Each source goes in with addLast, so earlier sources win over later ones, and all
 * of them lose to sources already present, such as system properties. Plain files go through
 * addPropertySourcesTo, which throws only for required ones; feature flags are rewritten under the
 * maestro. prefix and throw when unreadable.
 */
package com.vallalor.loom.rest.spring;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.env.YamlPropertySourceLoader;
import org.springframework.boot.origin.OriginTrackedValue;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.MutablePropertySources;
import org.springframework.core.env.PropertySource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.ResourcePropertySource;

/**
 * Initializer that adds Maestro PropertySources into the Spring ApplicationContext
 */
public class PropertySourceInitializer implements ApplicationContextInitializer<ConfigurableApplicationContext>
{
    private static final Logger logger = LoggerFactory.getLogger(PropertySourceInitializer.class);

    @Override
    public void initialize(final ConfigurableApplicationContext appContext)
    {
        // Order sets precedence: a key present in both the server properties and
        // config-defaults.properties takes the server value, because the server source was added
        // first.
        addMaestroServerConfiguration(appContext);
        addMaestroFeatureFlagsPropertySource(appContext);
        addPropertySourcesTo(appContext, MaestroPropertySource.SdkProperties);
        addPropertySourcesTo(appContext, MaestroPropertySource.DefaultProperties);
        addPropertySourcesTo(appContext, MaestroPropertySource.VersionProperties);
        addPropertySourcesTo(appContext, MaestroPropertySource.CLIBuildVersionProperties);
    }

    /**
     * Loads a properties resource and appends it. A missing or unreadable file aborts startup only
     * for required sources; otherwise it is logged and skipped.
     */
    private static void addPropertySourcesTo(final ConfigurableApplicationContext appContext, final MaestroPropertySource source)
    {
        MutablePropertySources propertySources = appContext.getEnvironment().getPropertySources();
        try
        {
            // ResourcePropertySource reads the file right away, so a missing resource fails here
            // and the catch below handles it.
            PropertySource<?> propertySource = new ResourcePropertySource(appContext.getResource(source.path));
            propertySources.addLast(propertySource);
            logger.info("Added property source {}", source.path);
        }
        catch (Exception e)
        {
            if (source.isRequired)
            {
                logger.error("Failed to add property source {}", source.path);
                throw new RuntimeException(e);
            }

            logger.error(e.getMessage());
            logger.info("Property source {} not added. {}", source.path, source.notLoadedReason);
        }
    }

    /**
     * Chooses one feature-flag source: a non-empty maestro.default_settings.location wins, then
     * the desktop JSON when maestro.desktop.app.enabled parses as true, otherwise the server YAML.
     * Every branch throws if its file cannot be read.
     */
    private static void addMaestroFeatureFlagsPropertySource(final ConfigurableApplicationContext appContext)
    {
        String defaultSettingsPathConfig = "maestro.default_settings.location";
        String customPath = appContext.getEnvironment().getProperty(defaultSettingsPathConfig);

        if(customPath != null && !customPath.isEmpty())
        {
            logger.info("Attempting to load feature flags from given {} config: {}", defaultSettingsPathConfig, customPath);
            addMaestroFeatureFlagsPropertySourceFromCustomPath(appContext, customPath);
        }
        else if (Boolean.TRUE.equals(Boolean.parseBoolean(appContext.getEnvironment().getProperty("maestro.desktop.app.enabled"))))
        {
            // Boolean.parseBoolean returns true only for "true" in any letter case, so an absent
            // property selects the server file.
            addMaestroFeatureFlagsPropertySourceFromMaestroPropertySource(appContext, MaestroPropertySource.DesktopFeatureFlags);
        }
        else
        {
            addMaestroFeatureFlagsPropertySourceFromMaestroPropertySource(appContext, MaestroPropertySource.FeatureFlags);
        }
    }

    private static void addMaestroFeatureFlagsPropertySourceFromCustomPath(final ConfigurableApplicationContext appContext, final String customPath)
    {
        Resource resource = appContext.getResource("file:" + customPath);
        PropertySource<?> featureFlagsMps = getPropertySourceFromFeatureFlagsResource(resource);

        if (featureFlagsMps != null)
        {
            logger.info("Added property source from custom path {}", customPath);
            appContext.getEnvironment().getPropertySources().addLast(featureFlagsMps);
        }
        else
        {
            throw new RuntimeException("Cannot read feature flags from default settings file: " + customPath + ". " +
                                           "Check that the file exists and that it is formatted correctly.");
        }
    }

    /**
     * Works like the custom-path variant but for a packaged resource. A failure here throws
     * regardless of the source's isRequired flag.
     */
    private static void addMaestroFeatureFlagsPropertySourceFromMaestroPropertySource(final ConfigurableApplicationContext appContext, final MaestroPropertySource source)
    {
        Resource resource = appContext.getResource(source.path);
        PropertySource<?> featureFlagsMps = getPropertySourceFromFeatureFlagsResource(resource);

        if (featureFlagsMps != null)
        {
            appContext.getEnvironment().getPropertySources().addLast(featureFlagsMps);
            logger.info("Added property source {}", source.path);
        }
        else
        {
            throw new RuntimeException("Cannot read feature flags from property source: " + source.path + ". " +
                                           "Either the file must exist at that path, or you must pass in a custom path using maestro.default_settings.location");
        }
    }

    /**
     * Parses a YAML resource and returns its first document as a map source named
     * maestroFeatureFlags, with every key prefixed by maestro.; returns null on any failure.
     */
    private static PropertySource<?> getPropertySourceFromFeatureFlagsResource(Resource resource)
    {
        YamlPropertySourceLoader sourceLoader = new YamlPropertySourceLoader();
        PropertySource<?> maestroFeatureFlagProperties;

        try
        {
            // An empty document list makes get(0) throw, which the catch turns into null, just as
            // for a missing file.
            maestroFeatureFlagProperties = sourceLoader
                                               .load("tempMaestroFeatureFlags", resource)
                                               .get(0);
        }
        catch (Exception e)
        {
            logger.error("Failed to add property source: {}", e.getMessage());
            return null;
        }

        if (maestroFeatureFlagProperties == null)
        {
            logger.error("Failed to add property source from file {}", resource.getFilename());
            return null;
        }

        // Keys arrive flattened from the loader, so nested YAML {feature: {x: true}} comes in as
        // feature.x and is stored as maestro.feature.x.
        Map<String, Object> mapBefore = (Map<String, Object>) maestroFeatureFlagProperties.getSource();
        Map<String, Object> mapAfter = new HashMap<>();
        for (Map.Entry<String, Object> entry : mapBefore.entrySet())
        {
            // The loader wraps each value in OriginTrackedValue; unwrapping stores the raw value
            // without its origin data.
            mapAfter.put("maestro." + entry.getKey(), ((OriginTrackedValue)entry.getValue()).getValue());
        }

        return new MapPropertySource( "maestroFeatureFlags", mapAfter);
    }

    /**
     * process_type floweditor selects the web properties; any other value, including none, selects
     * the server properties. Both are optional, so a missing file is only logged.
     */
    private static void addMaestroServerConfiguration(final ConfigurableApplicationContext appContext)
    {
        String processType = appContext.getEnvironment().getProperty("process_type", (String) null);
        logger.info("Using provided process_type: {}", processType);

        MaestroPropertySource serverPropertiesSource;
        if ("floweditor".equals(processType))
        {
            serverPropertiesSource = MaestroPropertySource.WebProperties;
        }
        else
        {
            serverPropertiesSource = MaestroPropertySource.ServerProperties;
        }

        addPropertySourcesTo(appContext, serverPropertiesSource);
    }
}
