/*
 * Holds the constants and helpers that Data Cloud requests share. The constants are content types
 * for JSON, form-encoded token and CSV upload requests, ingest job states, API paths and the https
 * scheme prefix. The helpers serialise a publish request to JSON and build request headers.
 */
package com.vallalor.loom.dataCloud.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.loom.lang.api.publishmodel.PublishToThirdPartyRequestModel;

import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

public class DataCloudIntegrationUtils {

    public final static String DATA_CLOUD_DEFAULT_CONTENT_TYPE = "application/json";
    public final static String DATA_CLOUD_GET_JWT_CONTENT_TYPE = "application/x-www-form-urlencoded";
    public final static String DATA_CLOUD_DATA_UPLOAD_CONTENT_TYPE = "text/csv";
    public final static String DATA_CLOUD_UPSERT_OPERATION = "upsert";
    public final static String DATA_CLOUD_JOB_STATE_CLOSE = "UploadComplete";
    public final static String DATA_CLOUD_JOB_STATE_COMPLETE = "JobComplete";
    public final static String DATA_CLOUD_JOB_STATE_ABORT = "Aborted";
    public final static String GET_JOB_API = "/api/v1/ingest/jobs";
    public final static String GET_JWT_API = "/services/a360/token";
    public final static String UPLOAD_DATA_BATCHES = "/batches";
    public final static String HTTPS = "https://";

    public static String getRequestJson(PublishToThirdPartyRequestModel publishToThirdPartyRequestModel) throws JsonProcessingException {
        // A new ObjectMapper is built on each call, so no mapper state is shared between callers,
        // and the output is pretty-printed.
        ObjectMapper objectMapper = new ObjectMapper();
        return objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(publishToThirdPartyRequestModel);
    }

    public static HttpHeaders getHttpHeadersForDataCloud(String accessToken, String contentType) {
        HttpHeaders headers = new HttpHeaders();
        // Accepts a response of any media type.
        headers.set(HttpHeaders.ACCEPT, MediaType.ALL_VALUE);
        // The token is concatenated as given, so a null token yields the header value "Bearer
        // null".
        headers.set(HttpHeaders.AUTHORIZATION, "Bearer " + accessToken);
        headers.set(HttpHeaders.CONTENT_TYPE, contentType);
        return headers;
    }
}
