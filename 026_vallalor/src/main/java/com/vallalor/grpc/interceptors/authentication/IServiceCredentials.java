package com.vallalor.grpc.interceptors.authentication;

import io.grpc.Metadata;

/**
 * <H1>
 * {@link IServiceCredentials} - The common service credentials to be used for microservices to microservices
 * </H1>
 *
 * <p>
 * Provides the service name and password header keys and values.
 * </p>
 *
 * @deprecated not to be used any more
 */
@Deprecated
public interface IServiceCredentials {
    /**
     * Metadata.Key.of lowercases these names, so they are sent as service_name and
     * service_password.
     */
    @Deprecated
    public static Metadata.Key<String> SERVICE_NAME = Metadata.Key.of("SERVICE_NAME", Metadata.ASCII_STRING_MARSHALLER);
    @Deprecated
    public static Metadata.Key<String> SERVICE_PASSWORD = Metadata.Key.of("SERVICE_PASSWORD", Metadata.ASCII_STRING_MARSHALLER);

    @Deprecated
    String getServiceName();

    @Deprecated
    String getServicePassword();
}
