/*
 * Maps each medicine service endpoint to one synchronous call on the shared ApiClient. Query
 * parameters go into an ordered map and through withQuery, which drops null ones, so optional
 * arguments are simply left out of the URL. Answers are read into map-backed response types, or as
 * plain Object for prefetch and health.
 */
package com.cyralor.onerx.medicine.service.client.api;

import com.cyralor.onerx.medicine.service.client.ApiClient;
import com.cyralor.onerx.medicine.service.client.ApiException;
import com.cyralor.onerx.medicine.service.model.BatchDosageRequest;
import com.cyralor.onerx.medicine.service.model.BatchDosageResponse;
import com.cyralor.onerx.medicine.service.model.MedicineResponse;
import com.cyralor.onerx.medicine.service.model.PrefetchRequest;
import com.cyralor.onerx.medicine.service.model.SearchResponse;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The medicine service's drug endpoints: search, one medicine, dosage recommendations, cache
 * prefetch and health.
 */
public class MedicineServiceApi {

    private final ApiClient apiClient;

    public MedicineServiceApi(final ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public ApiClient getApiClient() {
        return apiClient;
    }

    /** GET /api/v1/drugs/search?q=&limit= */
    public SearchResponse searchMedicinesApiV1DrugsSearchGet(final String q, final Integer limit) throws ApiException {
        final Map<String, Object> query = new LinkedHashMap<>();
        // With q "aspirin" and a null limit, the URL becomes /api/v1/drugs/search?q=aspirin.
        query.put("q", q);
        query.put("limit", limit);
        return apiClient.invoke("GET", ApiClient.withQuery("/api/v1/drugs/search", query), null, SearchResponse.class);
    }

    /** GET /api/v1/drugs/{medicine_id}?age=&include_metadata= */
    public MedicineResponse getMedicineByIdApiV1DrugsMedicineIdGet(final Integer medicineId, final Integer age,
            final Boolean includeMetadata) throws ApiException {
        final Map<String, Object> query = new LinkedHashMap<>();
        query.put("age", age);
        query.put("include_metadata", includeMetadata);
        // The id is joined into the path as its decimal text, so 42 gives /api/v1/drugs/42 before
        // the query.
        return apiClient.invoke("GET", ApiClient.withQuery("/api/v1/drugs/" + medicineId, query), null,
                MedicineResponse.class);
    }

    /** POST /api/v1/drugs/dosage/recommendation?include_metadata=&include_details=&ai_enhanced= */
    public BatchDosageResponse getBatchDosageRecommendationApiV1DrugsDosageRecommendationPost(
            final BatchDosageRequest body, final Boolean includeMetadata, final Boolean includeDetails,
            final Boolean aiEnhanced) throws ApiException {
        final Map<String, Object> query = new LinkedHashMap<>();
        query.put("include_metadata", includeMetadata);
        query.put("include_details", includeDetails);
        query.put("ai_enhanced", aiEnhanced);
        // The request body is sent as JSON, while the three flags travel in the query string.
        return apiClient.invoke("POST", ApiClient.withQuery("/api/v1/drugs/dosage/recommendation", query), body,
                BatchDosageResponse.class);
    }

    /** POST /api/v1/drugs/dosage/prefetch */
    public Object prefetchMedicinesApiV1DrugsDosagePrefetchPost(final PrefetchRequest body) throws ApiException {
        // Read as Object, so Gson returns whatever shape arrives: maps for objects, lists for
        // arrays, doubles for numbers.
        return apiClient.invoke("POST", "/api/v1/drugs/dosage/prefetch", body, Object.class);
    }

    /** GET /api/v1/drugs/dosage/health */
    public Object healthCheckApiV1DrugsDosageHealthGet() throws ApiException {
        return apiClient.invoke("GET", "/api/v1/drugs/dosage/health", null, Object.class);
    }
}
