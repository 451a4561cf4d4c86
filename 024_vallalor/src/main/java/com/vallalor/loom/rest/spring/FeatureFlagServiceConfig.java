/*
 * Builds the feature-flag service on a composite configuration source that combines an optional
 * LaunchDarkly source with the application config. The LaunchDarkly part is built only when it is
 * enabled and given an SDK key; otherwise null is handed to the composite builder.
 */
package com.vallalor.loom.rest.spring;

import com.vallalor.config.IConfigSource;
import com.vallalor.config.source.AppConfigSource;
import com.vallalor.config.source.CompositeSource;
import com.vallalor.config.source.launchdarkly.LaunchDarklySource;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.featureflag.FeatureFlagService;
import com.vallalor.featureflag.IFeatureFlagService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.annotation.PropertySources;

@Configuration
@PropertySources({
  // Loads extra properties from the file path in SECRETS_PROPERTIES; ignoreResourceNotFound lets
  // startup continue when that file is absent.
  @PropertySource(
    name = "secrets-properties",
    value = "file:${SECRETS_PROPERTIES}",
    ignoreResourceNotFound = true
  )
})
@ComponentScan(basePackages = "com.vallalor.featureflag")
public class FeatureFlagServiceConfig {

    @Bean
    public IConfigSource getConfigSource(final IAppConfig appConfig) {
      LaunchDarklySource ldSource = getLaunchDarklySource(appConfig);
      AppConfigSource appConfigSource = new AppConfigSource(appConfig);

      return CompositeSource.builder()
        .setLdSource(ldSource)
        .setAppConfigSource(appConfigSource)
        .setName("FeatureFlagAndAppConfigSource")
        .build();
    }

    @Bean
    public IFeatureFlagService getFeatureFlagService(final IConfigSource configSource) {
      return new FeatureFlagService(configSource);
    }

    // Returns null in two cases: saas.launchdarkly.enabled is missing or false, or
    // saas.launchdarkly.sdkkey is missing or empty.
    private LaunchDarklySource getLaunchDarklySource(IAppConfig appConfig) {
      final boolean ldSourceEnabled = appConfig.getProperty("saas.launchdarkly.enabled", Boolean.class).orElse(false);
      if (!ldSourceEnabled) {
        return null;
      }
      // The key is only checked for presence here; the builder receives the whole appConfig, not
      // the key.
      final String sdkKey = appConfig.getProperty("saas.launchdarkly.sdkkey", String.class).orElse("");
      if (sdkKey.isEmpty()) {
        return null;
      }
      // The pod name stays null when launchdarkly.pod.name is not configured.
      final String podName = appConfig.getProperty("launchdarkly.pod.name", String.class).orElse(null);
      return LaunchDarklySource.builder().withAppConfig(appConfig).withPodName(podName).build();
    }

}
