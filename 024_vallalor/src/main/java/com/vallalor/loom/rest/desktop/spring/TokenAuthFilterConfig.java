/*
 * Registers a servlet filter that checks requests for an access token, and only when
 * TokenAuthEnabledCondition matches. The token is read once into this config and passed to
 * SecureApiTokenFilter when the registration bean is built.
 */
package com.vallalor.loom.rest.desktop.spring;

import com.vallalor.loom.rest.security.SecureApiTokenFilter;
import com.vallalor.loom.rest.spring.FilterConfig;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;

/**
 * Enables and configures the token authentication security filter.
 * The filter is registered only if the condition for enabling token authentication is true.
 */
@Configuration
@Conditional(TokenAuthEnabledCondition.class)
public class TokenAuthFilterConfig {

    /**
     * SpEL Elvis operator: the ACCESS_TOKEN environment variable wins, and the system property is
     * used only when the environment value is null; with neither set the field stays null.
     */
    @Value("#{systemEnvironment['ACCESS_TOKEN'] ?: systemProperties['ACCESS_TOKEN']}")
    private String accessToken;

    @Bean
    @Order(FilterConfig.TOKEN_AUTH_FILTER_ORDER)
    public FilterRegistrationBean tokenAuthRegistration(){
        FilterRegistrationBean registration = new FilterRegistrationBean();
        registration.setFilter(new SecureApiTokenFilter(accessToken));
        // Both the annotation and setOrder use the same FilterConfig constant, so this filter
        // keeps one fixed position relative to the other filters ordered by that class.
        registration.setOrder(FilterConfig.TOKEN_AUTH_FILTER_ORDER);
        return registration;
    }
}
