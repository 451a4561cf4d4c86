/*
 * Exposes the Spring Environment as the application's IAppConfig bean by wrapping the injected
 * ConfigurableEnvironment in AppConfigSpringEnvironmentAdapter.
 */
package com.vallalor.loom.rest.spring;

import com.vallalor.core.config.IAppConfig;
import com.elverel.db.datasource.util.AppConfigSpringEnvironmentAdapter;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.ConfigurableEnvironment;

@Configuration
public class SpringEnvironmentAdapterAppConfig {
    @Bean
    public IAppConfig getAppConfig(ConfigurableEnvironment environment) {
        return new AppConfigSpringEnvironmentAdapter(environment);
    }
}
