/*
 * Supplies a DesktopSessionInfoProvider as the SessionInfoProvider bean when the annotation's
 * condition, maestro.authentication.multi_tenancy being off, holds; otherwise this configuration
 * defines no session provider.
 */
package com.vallalor.loom.rest.spring;

import com.vallalor.loom.common.spring.config.ConditionalOnApplicationProperty;
import com.vallalor.loom.rest.api.configuration.DesktopSessionInfoProvider;
import com.vallalor.loom.rest.api.configuration.SessionInfoProvider;
import com.vallalor.loom.vizportal.VizportalAdaptorFactory;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SessionConfig
{
    /* for any deployments with multi tenancy disabled, populate sessions through a DesktopSessionInfoProvider */
    @Bean
    @ConditionalOnApplicationProperty(
        value = "maestro.authentication.multi_tenancy",
        expected = "off")
    public SessionInfoProvider getSessionInfoProvider(VizportalAdaptorFactory adaptorFactory)
    {
        // The provider receives only the injected VizportalAdaptorFactory.
        return new DesktopSessionInfoProvider(adaptorFactory);
    }
}
