/*
 * Defines the error sanitizer beans. Individual sanitizers carry the SINGLE_ERROR_SANITIZER
 * qualifier, and in composite mode a @Primary CompositeSanitizer gathers every bean with that
 * qualifier into a list. Because it is primary, code that injects a plain ErrorSanitizer gets the
 * composite rather than an individual sanitizer.
 */
package com.vallalor.loom.common.config;

import com.vallalor.loom.common.security.errorsanitizer.CompositeSanitizer;
import com.vallalor.loom.common.security.errorsanitizer.TempDirErrorSanitizer;
import com.vallalor.loom.common.spring.config.ConditionalOnApplicationProperty;
import com.vallalor.loom.rest.api.ErrorSanitizer;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Scope;

@Configuration
public class ErrorSanitizerConfig {
    public static final String SINGLE_ERROR_SANITIZER_KEY = "SINGLE_ERROR_SANITIZER";

    /**
     * required = false lets the composite be created even when no qualified sanitizer is enabled,
     * for example with the tempdir property off.
     */
    @Primary
    @Bean
    @Scope(ConfigurableBeanFactory.SCOPE_SINGLETON)
    @ConditionalOnApplicationProperty(value = "maestro.errors.sanitizer.mode", expected = "composite")
    public ErrorSanitizer getCompositeSanitizer(@Autowired(required = false) @Qualifier(SINGLE_ERROR_SANITIZER_KEY) List<ErrorSanitizer> errorSanitizers){
        return new CompositeSanitizer(errorSanitizers);
    }

    // Add in any more sanitizers you want
    @Bean
    @Scope(ConfigurableBeanFactory.SCOPE_SINGLETON)
    @Qualifier(SINGLE_ERROR_SANITIZER_KEY)
    @ConditionalOnApplicationProperty(value = "maestro.errors.sanitizer.tempdir", expected = "on")
    protected ErrorSanitizer getTempDirSanitizer(){
        return new TempDirErrorSanitizer();
    }

}
