package com.vallalor.grpc.interceptors.authentication;

import io.grpc.Metadata;

/**
 * Constants for the service credential helper "framework"
 */
final class ServiceCredentialConstants {

    /**
     * Header key where the client sends the request secret
     */
    static final Metadata.Key<String> REQUEST_SECRET_HEADER = Metadata.Key.of("REQUEST_SECRET", Metadata.ASCII_STRING_MARSHALLER);
    /**
     * Header key where the server returns the response secret
     */
    static final Metadata.Key<String> RESPONSE_SECRET_HEADER = Metadata.Key.of("RESPONSE_SECRET", Metadata.ASCII_STRING_MARSHALLER);

    /**
     * Holds header keys only. Metadata.Key.of lowercases the names, so clients must send
     * request_secret and read response_secret.
     */
    private ServiceCredentialConstants() {}
}
