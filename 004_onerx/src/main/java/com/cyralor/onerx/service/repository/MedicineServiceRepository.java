/*
 * Wraps the generated medicine-service and prescription-extraction HTTP clients behind a Spring
 * bean and converts their models into the application's own response types through Jackson. Each
 * public method builds a request, asks MedicineServiceFactory for an API client on every call,
 * invokes one endpoint and converts the reply. The read methods absorb failures and return null or
 * an empty result. The prefetch rethrows failures as SystemException, and the extraction folds
 * every error into a failed PrescriptionExtraction. The shared ObjectMapper is used both for model
 * conversion and for walking the extraction body as a JSON tree.
 */
package com.cyralor.onerx.service.repository;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.medicine.service.client.ApiException;
import com.cyralor.onerx.medicine.service.client.api.PrescriptionExtractionApi;
import com.cyralor.onerx.medicine.service.model.BatchDosageRequest;
import com.cyralor.onerx.medicine.service.model.BatchDosageResponse;
import com.cyralor.onerx.medicine.service.model.ExtractRequest;
import com.cyralor.onerx.medicine.service.model.MedicineResponse;
import com.cyralor.onerx.medicine.service.model.PrefetchRequest;
import com.cyralor.onerx.medicine.service.model.SearchResponse;
import com.cyralor.onerx.model.cart.PrescriptionExtraction;
import com.cyralor.onerx.service.config.MedicineServiceFactory;
import com.cyralor.onerx.service.pojo.dosage.BatchDosageRecommendationResponse;
import com.cyralor.onerx.service.pojo.dosage.DosageRecommendation;
import com.cyralor.onerx.service.pojo.dosage.MedicineDetailResponse;
import com.cyralor.onerx.service.pojo.dosage.MedicineSearchResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Repository;

@Repository(MedicineServiceRepository.BEAN_NAME)
public class MedicineServiceRepository {
    private static final Logger log = LogManager.getLogger(MedicineServiceRepository.class);

    public final static String BEAN_NAME = "medicineServiceRepository";

    /**
     * Sent with every extraction call; when the property is absent, the placeholder default is
     * sent as it stands.
     */
    @Value("${medicine.service.extract.api.key:YOUR_EXTRACT_API_KEY}")
    private String extractApiKey;

    @Resource
    private MedicineServiceFactory medicineServiceFactory;

    @Autowired
    private ObjectMapper objectMapper;

    /**
     * Asynchronously asks the medicine service to prefetch the given
     * medications. Failures are logged and rethrown as SystemException.
     */
    @Async
    public void prefetchMedicines(final List<String> medications) throws SystemException {
        // Null and empty lists make no remote call.
        if (CollectionUtils.isEmpty(medications)) {
            return;
        }
        try {
            PrefetchRequest request = new PrefetchRequest();
            request.setMedications(medications);
            medicineServiceFactory.medicineServiceApi().prefetchMedicinesApiV1DrugsDosagePrefetchPost(request);
            log.info("Medicine prefetch dispatched. medications = {}", medications);
        } catch (ApiException e) {
            // ApiException is caught first so that the HTTP code and response body reach the log;
            // the generic branch below logs only the exception, and both throw the same message.
            log.error("Medicine prefetch failed. medications = {}, code = {}, body = {}", medications, e.getCode(), e.getResponseBody(), e);
            // When the method is called through Spring's async proxy, the void call has already
            // returned to its caller, so this exception goes to the async uncaught-exception
            // handler instead.
            throw new SystemException("Error while prefetching medicines for dosage recommendation.");
        } catch (Exception e) {
            log.error("Medicine prefetch failed. medications = {}", medications, e);
            throw new SystemException("Error while prefetching medicines for dosage recommendation.");
        }
    }

    /**
     * Single-medicine variant of {@link #getDosageRecommendation}. Returns
     * null when the service has no data.
     */
    public DosageRecommendation getMedicineDetails(String medicineName) {
        // A one-element list, so the empty-list null return of getDosageRecommendation is not
        // taken; age and gender are sent as null and only includeDetails is true.
        List<String> medicines = new ArrayList<>();
        medicines.add(medicineName);
        BatchDosageRecommendationResponse response = getDosageRecommendation(null, null, medicines, false, true, false);
        // Null or empty data yields null, and so does the empty list the callee substitutes on
        // failure; with several entries only the first is returned.
        if (CollectionUtils.isNotEmpty(response.getData())) {
            return response.getData().get(0);
        }
        return null;
    }

    /**
     * Calls the medicine service's batch dosage recommendation endpoint.
     * Returns null for an empty medication list; swallows all errors and
     * falls back to an empty response.
     */
    public BatchDosageRecommendationResponse getDosageRecommendation(
            final Integer age,
            final String gender,
            final List<String> medications,
            final Boolean includeMetadata,
            final Boolean includeDetails,
            final Boolean aiEnhanced) {
        if (CollectionUtils.isEmpty(medications)) {
            return null;
        }
        try {
            BatchDosageRequest request = new BatchDosageRequest();
            request.setAge(age);
            request.setGender(gender);
            request.setMedications(medications);
            // The three flags are passed through unchanged next to the request body;
            // getMedicineDetails relies on this to ask for details only.
            BatchDosageResponse raw = medicineServiceFactory.medicineServiceApi().getBatchDosageRecommendationApiV1DrugsDosageRecommendationPost(
                    request, includeMetadata, includeDetails, aiEnhanced);
            // convertValue maps the generated client model onto the application pojo by JSON
            // property names, so both types must agree on those names.
            BatchDosageRecommendationResponse response = objectMapper.convertValue(raw, BatchDosageRecommendationResponse.class);
            log.info("Dosage recommendation fetched. age = {}, gender = {}, medications = {}", age, gender, medications);
            return response;
        } catch (Exception e) {
            log.error("Dosage recommendation failed. medications = {}", medications, e);
            // A failure and a genuine empty answer look the same to the caller; only the error log
            // tells them apart.
            return BatchDosageRecommendationResponse.builder().data(Collections.emptyList()).build();
        }
    }

    /**
     * Free-text medicine search. Blank search text short-circuits to an
     * empty list. Any failure returns an empty result rather than throwing.
     */
    public MedicineSearchResponse searchMedicines(final String searchText, final Integer count) {
        // Checked before any remote call, so null, empty or whitespace-only text costs nothing.
        if (StringUtils.isBlank(searchText)) {
            return MedicineSearchResponse.builder().data(Collections.emptyList()).build();
        }
        try {
            // count is forwarded as given, including null.
            SearchResponse raw = medicineServiceFactory.medicineServiceApi().searchMedicinesApiV1DrugsSearchGet(searchText, count);
            MedicineSearchResponse response = objectMapper.convertValue(raw, MedicineSearchResponse.class);
            // Data is null-checked here only for the logged hit count; the response is returned
            // with whatever data it holds.
            log.info("Medicine search returned {} hits. searchText = {}, count = {}",
                    response.getData() == null ? 0 : response.getData().size(), searchText, count);
            return response;
        } catch (Exception e) {
            log.error("Medicine search failed. searchText = {}, count = {}", searchText, count, e);
            return MedicineSearchResponse.builder().data(Collections.emptyList()).build();
        }
    }

    /**
     * Calls the extraction POST endpoint. Success is decided by whether the
     * parsed body has a non-null "data" field. Otherwise the upstream error
     * code and message are copied into a failed result. Client- or
     * transport-level exceptions are captured the same way rather than thrown.
     */
    public PrescriptionExtraction extractPrescription(final List<String> fileUrls, final String reference) {
        try {
            ExtractRequest request = new ExtractRequest();
            request.setFileUrls(fileUrls);
            request.setReference(reference);
            PrescriptionExtractionApi api = medicineServiceFactory.prescriptionExtractionApi();
            Object raw = api.extractPrescriptionApiV1PrescriptionsExtractPost(request, extractApiKey);
            // The endpoint is typed to return Object, so the value is rendered to JSON text with
            // the client's own Gson and then reparsed by Jackson into a tree that can be walked by
            // field name.
            JsonNode body = objectMapper.readTree(api.getApiClient().getJSON().getGson().toJson(raw));
            JsonNode data = body.get("data");
            // A missing data field and an explicit JSON null both count as failure; a body like
            // {"error":{"code":"E1","message":"bad"}} gives failed("E1", "bad"), and with no error
            // object both values are null.
            if (data == null || data.isNull()) {
                return PrescriptionExtraction.failed(errorCode(body), errorMessage(body));
            }
            log.info("Prescription extracted. reference = {}", reference);
            // Only the data subtree is kept, stored as a JSON string; the surrounding envelope is
            // dropped.
            return PrescriptionExtraction.succeeded(objectMapper.writeValueAsString(data));
        } catch (ApiException e) {
            log.error("Prescription extraction failed. reference = {}, code = {}, body = {}", reference, e.getCode(), e.getResponseBody(), e);
            // The error body is parsed on a best-effort basis: a blank or non-JSON body leaves
            // body null, so a parse error never replaces the ApiException.
            JsonNode body = null;
            try {
                if (StringUtils.isNotBlank(e.getResponseBody())) {
                    body = objectMapper.readTree(e.getResponseBody());
                }
            } catch (Exception ignored) {}
            // A body that parses but lacks error.code still gets the HTTP_ code below, while its
            // message then comes from error.message and may be null.
            String code = body == null ? null : errorCode(body);
            // Falls back to the HTTP status when no error code can be read; for example, a 502
            // with an HTML body gives code HTTP_502 plus the exception message, or an empty string
            // when that message is null.
            return PrescriptionExtraction.failed(
                    StringUtils.defaultIfBlank(code, "HTTP_" + e.getCode()),
                    body == null ? StringUtils.defaultString(e.getMessage()) : errorMessage(body));
        } catch (Exception e) {
            log.error("Prescription extraction failed. reference = {}", reference, e);
            // Any other failure, such as a JSON processing error, is reported with the fixed
            // CLIENT_ERROR code.
            return PrescriptionExtraction.failed("CLIENT_ERROR", StringUtils.defaultString(e.getMessage()));
        }
    }

    /**
     * Returns null when error is absent, JSON null or not an object, because path then yields a
     * missing node and asText(null) returns the default; a numeric code comes back as text, so 42
     * becomes "42".
     */
    private static String errorCode(final JsonNode body) {
        JsonNode error = body.get("error");
        return error == null || error.isNull() ? null : error.path("code").asText(null);
    }

    /**
     * Same lookup as errorCode, for error.message.
     */
    private static String errorMessage(final JsonNode body) {
        JsonNode error = body.get("error");
        return error == null || error.isNull() ? null : error.path("message").asText(null);
    }

    /**
     * Returns null for a null id or on any failure.
     */
    public MedicineDetailResponse getMedicineById(
            final Integer medicineId,
            final Integer age,
            final Boolean includeMetadata) {
        if (medicineId == null) {
            return null;
        }
        try {
            MedicineResponse raw = medicineServiceFactory.medicineServiceApi().getMedicineByIdApiV1DrugsMedicineIdGet(
                    medicineId, age, includeMetadata);
            MedicineDetailResponse response = objectMapper.convertValue(raw, MedicineDetailResponse.class);
            log.info("Medicine fetched by id. medicineId = {}", medicineId);
            return response;
        } catch (Exception e) {
            log.error("Get medicine by id failed. medicineId = {}", medicineId, e);
            // Callers cannot tell a failure from a null id, because both give null.
            return null;
        }
    }

    /**
     * Reports reachability only: the health endpoint's return value is ignored and any exception
     * means unhealthy.
     */
    public boolean isHealthy() {
        try {
            medicineServiceFactory.medicineServiceApi().healthCheckApiV1DrugsDosageHealthGet();
            return true;
        } catch (Exception e) {
            log.warn("Medicine service health check failed.", e);
            return false;
        }
    }
}
