/*
 * Supplies deadline values from Spring properties. Each key is read as a string and turned into a
 * Duration by StringToDurationConverter; missing or unparseable values give null.
 */
package com.vallalor.grpc.methods.spring;

import com.vallalor.grpc.methods.configuration.AbstractRequestDeadlineConfiguration;

import jakarta.annotation.Nullable;

import java.time.Duration;

import org.springframework.core.env.PropertyResolver;

public class SpringRequestDeadlineConfiguration extends AbstractRequestDeadlineConfiguration {

    private final PropertyResolver m_propertyResolver;

    private static final StringToDurationConverter STRING_TO_DURATION_CONVERTER = new StringToDurationConverter();

    public SpringRequestDeadlineConfiguration(PropertyResolver propertyResolver) {
        this.m_propertyResolver = propertyResolver;
        // This must run after the resolver is assigned, because it calls getConfiguredDeadline.
        // The default is read only once, so later property changes are ignored until
        // updateDefaultDeadline runs again.
        updateDefaultDeadline();
    }

    @Override
    @Nullable
    public Duration getConfiguredDeadline(String configurationKey) {
        return STRING_TO_DURATION_CONVERTER.convert(m_propertyResolver.getProperty(configurationKey, String.class));
    }

}
