package com.vallalor.grpc.methods.configuration;

import com.google.common.base.CaseFormat;
import com.google.common.base.Strings;
import com.vallalor.grpc.utils.Deadlines;

import jakarta.annotation.Nullable;

import java.time.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Basic functionality for {@link IRequestDeadlineConfiguration} implementations.
 * Derived classes are responsible for specifying a mechanism for retrieving deadline configurations.
 */
public abstract class AbstractRequestDeadlineConfiguration implements IRequestDeadlineConfiguration {
    /**
     * Key of the fallback timeout, read only through updateDefaultDeadline.
     */
    public static final String DEFAULT_DEADLINE_CONFIG = "grpc.timeout";

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractRequestDeadlineConfiguration.class);

    /**
     * The default timeout to apply to requests that don't have a request-specific deadline configured.
     * Read from the configuration key {@link #DEFAULT_DEADLINE_CONFIG} via {@link #getConfiguredDeadline(String)}.
     */
    protected Duration m_defaultTimeout = null;

    protected AbstractRequestDeadlineConfiguration() {
    }

    /**
     * Retrieve the request deadline configuration for a given method, given the method and service information.
     * The configuration key looked up has the form {@code MyService.myMethod}, where the method name is
     * converted from UpperCamel to lowerCamel case.
     *
     * If that key yields no usable deadline, or either name is null or empty, the default timeout
     * read from {@link #DEFAULT_DEADLINE_CONFIG} is returned instead.
     *
     * @param serviceName Service name of the gRPC call, e.g. org.example.ProductService
     * @param methodName Method name of the gRPC call, e.g. ShowProduct
     * @return The timeout returned by {@link #getConfiguredDeadline(String)} for the generated key, or the default timeout.
     */
    @Override
    public Duration getDeadlineDurationForMethod(String serviceName, String methodName) {

        if ((!Strings.isNullOrEmpty(serviceName)) && (!Strings.isNullOrEmpty(methodName))) {

            // For example, service "org.example.ProductService" and method "ShowProduct" give the
            // key "org.example.ProductService.showProduct".
            String javaMethodName = CaseFormat.UPPER_CAMEL.to(CaseFormat.LOWER_CAMEL, methodName);
            String methodTimeoutKey = serviceName + "." + javaMethodName;
            Duration timeout = getConfiguredDeadline(methodTimeoutKey);
            // A per-method value is used only when Deadlines accepts it; otherwise lookup falls
            // through to the default.
            if (Deadlines.canBeCreatedWithDuration(timeout)) {
                LOGGER.debug("Using generated deadline config name: {}", methodTimeoutKey);
                return timeout;
            }

        }

        // Null until updateDefaultDeadline has run, and afterwards whenever the default key yields
        // no duration.
        return m_defaultTimeout;
    }

    /**
     * Returns null when the key has no usable value.
     */
    @Nullable
    protected abstract Duration getConfiguredDeadline(String configurationKey);

    /**
     * The default is read only here, not on each lookup, so later changes to that key are not seen
     * until this runs again.
     */
    protected void updateDefaultDeadline() {
        m_defaultTimeout = getConfiguredDeadline(DEFAULT_DEADLINE_CONFIG);
    }
}
