/*
 * Picks the SalesforceCredentialsProvider implementation for the current run mode: desktop, flow
 * editor or flow orchestration. Each static nested configuration is gated by its own Spring
 * condition, and its inner ProviderConfig declares the bean, so a mode whose condition fails
 * contributes no provider. The flow editor variant is the only one with a dependency; it resolves
 * connection keychains through DraftsService.
 */
package com.vallalor.loom.common.config.salesforce;

import com.vallalor.loom.floweditor.config.FlowEditorMode;
import com.vallalor.loom.floweditor.services.drafts.DraftsService;
import com.vallalor.loom.rest.spring.DesktopCondition;
import com.vallalor.loom.rest.spring.EnableFlowOrchestrationCondition;
import com.vallalor.loom.salesforce.security.BuilderSalesforceCredentialsProvider;
import com.vallalor.loom.salesforce.security.FlowEditorSalesforceCredentialsProvider;
import com.vallalor.loom.salesforce.security.FlowProcessorSalesforceCredentialsProvider;
import com.vallalor.loom.salesforce.security.SalesforceCredentialsProvider;

import java.util.Collections;
import java.util.Map;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;

/**
 * A configuration class that sets up required dependencies for Salesforce Nodes.
 */
@Configuration
public class SalesforceConfig {

    /**
     * Active only when DesktopCondition matches; the provider here is built with no arguments.
     */
    @Configuration
    @Conditional(DesktopCondition.class)
    public static class DesktopConfig {
        @Configuration
        public class ProviderConfig {
            @Bean
            public SalesforceCredentialsProvider getCredentialsProvider() {
                // The builder provider takes no collaborators, so it must find credentials by its
                // own means.
                return new BuilderSalesforceCredentialsProvider();
            }
        }
    }

    /**
     * Active only when FlowEditorMode matches; this is the one variant that needs a
     * Spring-injected service.
     */
    @Configuration
    @Conditional(FlowEditorMode.class)
    public static class FlowEditorConfig {
        @Configuration
        public class ProviderConfig {
            @Bean
            public SalesforceCredentialsProvider getCredentialsProvider(DraftsService draftsService) {
                // The lambda wraps the single connection id and its attributes in a one-entry map,
                // because getFlowConnectionKeychains works on a map of connections, and then reads
                // back the entry for that same id. For example, id "c1" is sent as {"c1":
                // attributes} and the result's "c1" entry is returned.
                return new FlowEditorSalesforceCredentialsProvider(
                    (connId, attributes) -> draftsService.getFlowConnectionKeychains(Collections.singletonMap(connId, attributes)).get(connId)
                );
            }
        }
    }

    /**
     * Active only when EnableFlowOrchestrationCondition matches; like the desktop variant, the
     * provider is built with no arguments.
     */
    @Configuration
    @Conditional(EnableFlowOrchestrationCondition.class)
    public static class FlowProcessorConfig {
        @Configuration
        public class ProviderConfig {
            @Bean
            public SalesforceCredentialsProvider getCredentialsProvider() {
                return new FlowProcessorSalesforceCredentialsProvider();
            }
        }
    }
}
