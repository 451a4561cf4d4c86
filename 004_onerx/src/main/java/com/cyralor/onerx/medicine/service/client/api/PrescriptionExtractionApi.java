package com.cyralor.onerx.medicine.service.client.api;

import com.cyralor.onerx.medicine.service.client.ApiClient;
import com.cyralor.onerx.medicine.service.client.ApiException;
import com.cyralor.onerx.medicine.service.model.ExtractRequest;

/** The medicine service's prescription reader: medicines and details from prescription images. */
public class PrescriptionExtractionApi {

    private final ApiClient apiClient;

    public PrescriptionExtractionApi(final ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public ApiClient getApiClient() {
        return apiClient;
    }

    /** POST /api/v1/prescriptions/extract, the key in the x-api-key header. */
    public Object extractPrescriptionApiV1PrescriptionsExtractPost(final ExtractRequest body, final String xApiKey)
            throws ApiException {
        return apiClient.invoke("POST", "/api/v1/prescriptions/extract", body, Object.class,
                java.util.Collections.singletonMap("x-api-key", xApiKey));
    }
}
