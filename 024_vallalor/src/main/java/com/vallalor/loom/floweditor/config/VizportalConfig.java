/*
 * Supplies the VizportalAdaptorFactory bean, chosen by maestro.authentication.multi_tenancy like
 * the SessionInfoProvider in SessionConfig. The on setting gives a multi-tenant factory over the
 * app and server contexts; mock gives a file-based factory.
 */
package com.vallalor.loom.floweditor.config;

import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.common.spring.config.ConditionalOnApplicationProperty;
import com.vallalor.loom.floweditor.mock.FileBasedVizPortalAdaptor;
import com.vallalor.loom.rest.vizportal.MultiTenantVizportalAdaptorFactory;
import com.vallalor.loom.security.ServerContext;
import com.vallalor.loom.vizportal.VizportalAdaptorFactory;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;

@Configuration("FlowEditorVizportalConfig")
@Conditional(FlowEditorMode.class)
public class VizportalConfig {
    @Bean
    @ConditionalOnApplicationProperty(
        value = "maestro.authentication.multi_tenancy",
        expected = "on")
    public VizportalAdaptorFactory getMultiTenantAdaptor(
            PrepAppContext appContext,
            ServerContext serverContext,
            @Value("${maestro.register_token_manager_component:false}") boolean isTokenManagerEnabled
    ) {
        // The token-manager flag defaults to false when maestro.register_token_manager_component
        // is unset.
        return new MultiTenantVizportalAdaptorFactory(appContext, serverContext, isTokenManagerEnabled);
    }

    @Bean
    @ConditionalOnApplicationProperty(
        value = "maestro.authentication.multi_tenancy",
        expected = "mock")
    public VizportalAdaptorFactory getMockTenantAdaptor(
            @Value("${maestro.server.mock.loomDocsPath:}") String projectRepositoryPath) {
        // The lambda implements the factory's single abstract method, so each call builds a new
        // FileBasedVizPortalAdaptor over the same path, which is empty when
        // maestro.server.mock.loomDocsPath is unset.
        return () -> new FileBasedVizPortalAdaptor(projectRepositoryPath);
    }
}
