/*
 * Checks Microsoft 365 integration settings by parsing them the way an app-credential connection
 * is built, so invalid settings are reported through the exception that parsing throws.
 */
package stirling.software.proprietary.policy.microsoft;

import java.util.Map;

import org.springframework.stereotype.Component;

import stirling.software.proprietary.integration.model.IntegrationType;
import stirling.software.proprietary.integration.service.IntegrationConfigValidator;

/** Validates Microsoft 365 integration settings. */
@Component
public class MicrosoftIntegrationValidator implements IntegrationConfigValidator {

    @Override
    public IntegrationType type() {
        return IntegrationType.MICROSOFT_365;
    }

    @Override
    public void validate(Map<String, Object> config) {
        // The built config is discarded; only a thrown exception matters here.
        MicrosoftDriveConfig.fromConnection(config);
    }
}
