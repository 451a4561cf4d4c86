/*
 * Sends a face image and a doctor id to the fraud service's /embed endpoint as a multipart form
 * and reads back an EmbedResponse. The call goes through the shared ApiClient, so its base path
 * and default headers, such as the API key, apply.
 */
package com.cyralor.onerx.fraud.service.client.api;

import com.cyralor.onerx.fraud.service.client.ApiClient;
import com.cyralor.onerx.fraud.service.client.ApiException;
import com.cyralor.onerx.fraud.service.model.EmbedResponse;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/** The face-check service: compares a doctor's snapshot with the enrolled face. */
public class FraudDetectionServiceApi {

    private final ApiClient apiClient;

    public FraudDetectionServiceApi(final ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public ApiClient getApiClient() {
        return apiClient;
    }

    /**
     * POST /embed (multipart): doctor_id, the image, and the onboarding, overwrite, save and
     * strict flags.
     */
    public EmbedResponse embedPost(final String doctorId, final File image, final boolean onboarding,
            final boolean overwrite, final boolean save, final boolean strict) throws ApiException {
        final Map<String, String> fields = new LinkedHashMap<>();
        // A null doctorId is dropped by invokeMultipart instead of being sent.
        fields.put("doctor_id", doctorId);
        // The flags travel as the strings "true" or "false", in the order of this LinkedHashMap.
        fields.put("onboarding", String.valueOf(onboarding));
        fields.put("overwrite", String.valueOf(overwrite));
        fields.put("save", String.valueOf(save));
        fields.put("strict", String.valueOf(strict));
        return apiClient.invokeMultipart("/embed", fields, "image", image, EmbedResponse.class);
    }
}
