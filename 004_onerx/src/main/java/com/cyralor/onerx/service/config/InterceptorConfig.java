/*
 * Adds the injected AuthInterceptor to Spring MVC's interceptor chain.
 */
package com.cyralor.onerx.service.config;

import com.cyralor.onerx.service.interceptors.AuthInterceptor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class InterceptorConfig implements WebMvcConfigurer {
 
    @Autowired
    private AuthInterceptor authInterceptor;
    
    @Override
    public void addInterceptors(final InterceptorRegistry registry) {
        // No include or exclude path patterns are given, so the interceptor runs for every handler
        // Spring MVC dispatches.
        registry.addInterceptor(authInterceptor);
    }
}
