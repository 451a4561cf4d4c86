/*
 * Chooses the SiteSettingsService implementation for each run mode, and each static nested
 * configuration is gated by its own mode condition. Desktop uses a local service with no
 * dependencies. Flow editor and flow processor both build theirs from a gRPC client provider and
 * the feature flag service. Only the editor variant also receives the PrepAppContext.
 */
package com.vallalor.loom.common.config.siteSettings;

import com.vallalor.featureflag.IFeatureFlagService;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.common.siteSettings.FlowEditorSiteSettingsService;
import com.vallalor.loom.common.siteSettings.FlowProcessorSiteSettingsService;
import com.vallalor.loom.common.siteSettings.LocalSiteSettingsService;
import com.vallalor.loom.floweditor.config.FlowEditorMode;
import com.vallalor.loom.grpc.IGrpcClientProvider;
import com.vallalor.loom.rest.spring.DesktopCondition;
import com.vallalor.loom.rest.spring.EnableFlowOrchestrationCondition;
import com.vallalor.loom.utils.SiteSettingsService;

import javax.annotation.Nonnull;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;

/**
 * A configuration class that sets up the site settings service for each run mode.
 */
@Configuration
public class SiteSettingsConfig {
    @Configuration
    @Conditional(DesktopCondition.class)
    public static class DesktopConfig {
        @Bean
        public SiteSettingsService getSiteSettingsService() {
            // The desktop service is built without any collaborators.
            return new LocalSiteSettingsService();
        }
    }

    @Configuration
    @Conditional(FlowEditorMode.class)
    public static class FlowEditorConfig {
        @Bean
        public SiteSettingsService getSiteSettingsService(@Nonnull IGrpcClientProvider grpcClientProvider,
                                                   PrepAppContext prepAppContext, IFeatureFlagService featureFlagService) {
            return new FlowEditorSiteSettingsService(grpcClientProvider, prepAppContext, featureFlagService);
        }
    }

    @Configuration
    @Conditional(EnableFlowOrchestrationCondition.class)
    public static class FlowProcessorConfig {
        @Bean
        public SiteSettingsService getSiteSettingsService(@Nonnull IGrpcClientProvider grpcClientProvider, IFeatureFlagService featureFlagService) {
            return new FlowProcessorSiteSettingsService(grpcClientProvider, featureFlagService);
        }
    }
}
