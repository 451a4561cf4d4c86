package com.vallalor.loom.einsteingpt.copilot;

import com.vallalor.loom.einsteingpt.client.EinsteinGptClient;
import com.vallalor.loom.einsteingpt.client.auth.EinsteinFeatureId;
import com.vallalor.loom.einsteingpt.copilot.api.EinsteinCopilotRequest;
import com.vallalor.loom.einsteingpt.copilot.api.EinsteinCopilotResponse;
import com.vallalor.loom.einsteingpt.copilot.status.CopilotStatus;

import java.util.concurrent.CompletableFuture;

import org.springframework.stereotype.Service;

/**
 * Hands copilot requests to the generative AI service off the request thread. The future completes
 * with SUCCESS once the service has taken the request, or exceptionally with the service's failure.
 */
@Service
public class CopilotOrchestrationService {
    private final EinsteinGptClient einsteinGptClient;

    public CopilotOrchestrationService(EinsteinGptClient einsteinGptClient) {
        this.einsteinGptClient = einsteinGptClient;
    }

    public CompletableFuture<EinsteinCopilotResponse> request(EinsteinCopilotRequest request) {
        return CompletableFuture.supplyAsync(() -> {
            einsteinGptClient.copilot(request, EinsteinFeatureId.Copilot);
            return EinsteinCopilotResponse.builder().status(CopilotStatus.Status.SUCCESS).build();
        });
    }
}
