package com.elverel.config;

/**
 * Stand-in (stubs/sos-types) for the holder of this service's registration with the platform's
 * service registry; the generic holder is the one of a service with no registration of its own.
 */
public final class ServiceRegistrationHolder {
    private ServiceRegistrationHolder() {
    }

    public static ServiceRegistrationHolder createGenericHolder() {
        return new ServiceRegistrationHolder();
    }
}
