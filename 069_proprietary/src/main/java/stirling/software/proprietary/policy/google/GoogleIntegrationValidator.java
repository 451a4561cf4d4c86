package stirling.software.proprietary.policy.google;

import java.util.Map;

import org.springframework.stereotype.Component;

import stirling.software.proprietary.integration.model.IntegrationType;
import stirling.software.proprietary.integration.service.IntegrationConfigValidator;

/**
 * Validates Google Workspace connections at configure time, so a pasted key that is not a service
 * account key fails when it is saved.
 */
@Component
public class GoogleIntegrationValidator implements IntegrationConfigValidator {

    @Override
    public IntegrationType type() {
        return IntegrationType.GOOGLE_WORKSPACE;
    }

    @Override
    public void validate(Map<String, Object> config) {
        // Only the service-account key is checked. The credential is discarded, and a bad key
        // throws IllegalArgumentException.
        GoogleDriveConfig.serviceAccount(config);
    }
}
