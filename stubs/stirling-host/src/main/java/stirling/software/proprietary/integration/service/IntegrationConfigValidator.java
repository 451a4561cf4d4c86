package stirling.software.proprietary.integration.service;

import java.util.Map;

import stirling.software.proprietary.integration.model.IntegrationType;

/** Stand-in for the host's hook that checks a connection's settings before they are saved. */
public interface IntegrationConfigValidator {

    IntegrationType type();

    /** Throws IllegalArgumentException naming the first problem. */
    void validate(Map<String, Object> config);
}
