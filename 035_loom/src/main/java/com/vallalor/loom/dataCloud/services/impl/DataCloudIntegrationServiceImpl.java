/*
 * Runs a Data Cloud bulk-ingest upsert for one output. uploadCsvToDataCloud opens a job with
 * createDataCloudIngestJob, streams the CSV through uploadCsvToDataCloudInChunks and sendBatch,
 * and then closes the job with closeOrAbortDataCloudIngestJob, or aborts it when the upload
 * throws. Completion is read separately with isDataCloudIngestJobComplete.
 * getSalesforceAccessToken reads the connection's Salesforce token from the credentials provider,
 * and getDataCloudJwt exchanges that token for a Data Cloud token. Requests other than the token
 * exchange go through call(), which sets headers for the given content type, parses JSON answers
 * and maps HTTP statuses to the Data Cloud exceptions.
 */
package com.vallalor.loom.dataCloud.services.impl;

import static com.vallalor.loom.dataCloud.utils.DataCloudIntegrationUtils.DATA_CLOUD_DATA_UPLOAD_CONTENT_TYPE;
import static com.vallalor.loom.dataCloud.utils.DataCloudIntegrationUtils.DATA_CLOUD_DEFAULT_CONTENT_TYPE;
import static com.vallalor.loom.dataCloud.utils.DataCloudIntegrationUtils.DATA_CLOUD_GET_JWT_CONTENT_TYPE;
import static com.vallalor.loom.dataCloud.utils.DataCloudIntegrationUtils.DATA_CLOUD_JOB_STATE_ABORT;
import static com.vallalor.loom.dataCloud.utils.DataCloudIntegrationUtils.DATA_CLOUD_JOB_STATE_CLOSE;
import static com.vallalor.loom.dataCloud.utils.DataCloudIntegrationUtils.DATA_CLOUD_JOB_STATE_COMPLETE;
import static com.vallalor.loom.dataCloud.utils.DataCloudIntegrationUtils.DATA_CLOUD_UPSERT_OPERATION;
import static com.vallalor.loom.dataCloud.utils.DataCloudIntegrationUtils.GET_JOB_API;
import static com.vallalor.loom.dataCloud.utils.DataCloudIntegrationUtils.GET_JWT_API;
import static com.vallalor.loom.dataCloud.utils.DataCloudIntegrationUtils.HTTPS;
import static com.vallalor.loom.dataCloud.utils.DataCloudIntegrationUtils.UPLOAD_DATA_BATCHES;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.dataCloud.models.DataCloudAccessToken;
import com.vallalor.loom.dataCloud.models.DataCloudIngestJob;
import com.vallalor.loom.dataCloud.services.DataCloudIntergrationService;
import com.vallalor.loom.dataCloud.utils.DataCloudIntegrationUtils;
import com.vallalor.loom.exceptions.backend.dataCloud.DataCloudAuthenticationException;
import com.vallalor.loom.exceptions.backend.dataCloud.DataCloudBadRequestException;
import com.vallalor.loom.exceptions.backend.dataCloud.DataCloudConflictException;
import com.vallalor.loom.exceptions.backend.dataCloud.DataCloudDataSpaceNotFoundException;
import com.vallalor.loom.exceptions.backend.dataCloud.DataCloudForbiddenException;
import com.vallalor.loom.exceptions.backend.dataCloud.DataCloudNotFoundException;
import com.vallalor.loom.exceptions.backend.dataCloud.DataCloudServerException;
import com.vallalor.loom.exceptions.backend.dataCloud.DataCloudUploadCsvException;
import com.vallalor.loom.exceptions.backend.dataCloud.SalesforceAuthenticationException;
import com.vallalor.loom.lang.api.publishmodel.dataCloud.PublishToDataCloudModel;
import com.vallalor.loom.salesforce.security.SalesforceCredentialsProvider;
import com.vallalor.loom.salesforce.security.model.SalesforceConnectionKey;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.JdkClientHttpRequestFactory;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

/**
 * Publishes flow outputs to Data Cloud through its bulk ingest API: an upsert job for the output's
 * object and connector, the CSV sent in batches of at most BATCH_SIZE bytes (each with the header
 * line), then the job closed (or aborted when a batch fails). The Salesforce access token of the
 * connection comes from the credentials provider; it is exchanged for a Data Cloud token.
 */
public class DataCloudIntegrationServiceImpl implements DataCloudIntergrationService {
    /**
     * Upper limit in bytes for one batch, header line included: 100 × 1024 × 1024 = 104,857,600. A
     * single row larger than this is still sent, alone, in an oversized batch.
     */
    static final int BATCH_SIZE = 100 * 1024 * 1024;
    /**
     * Unknown properties are ignored, so job and token answers that carry extra fields still map
     * onto DataCloudIngestJob and DataCloudAccessToken.
     */
    private static final ObjectMapper MAPPER =
            new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final SalesforceCredentialsProvider credentialsProvider;
    /**
     * A RestTemplate of its own, built on the JDK HttpClient, which can send the PATCH requests
     * used to close or abort jobs.
     */
    private final RestTemplate restTemplate = new RestTemplate(new JdkClientHttpRequestFactory());

    public DataCloudIntegrationServiceImpl(SalesforceCredentialsProvider credentialsProvider) {
        this.credentialsProvider = credentialsProvider;
    }

    /**
     * A value that already starts with http is used unchanged, and a bare host name gets the HTTPS
     * prefix, so instance URLs work in either form.
     */
    private static String host(String url) {
        return url.startsWith("http") ? url : HTTPS + url;
    }

    /** The name of the first data space the request lists. */
    @Override
    public String getDataSpace(FlowEditSession flowEditSession, String requestUrl) throws LoomException {
        try {
            // No token is passed, so call() drops the Authorization header, and the raw requestUrl
            // names the server in errors.
            JsonNode spaces = call(HttpMethod.GET, host(requestUrl), null, null, DATA_CLOUD_DEFAULT_CONTENT_TYPE, requestUrl)
                    .path("dataSpaces");
            // isEmpty() is true both for an empty dataSpaces array and for a missing field, so
            // either case reports that no data space was found.
            if (spaces.isEmpty()) {
                throw new DataCloudDataSpaceNotFoundException(status(-1268915196, TableauStatusCode.NOT_FOUND));
            }
            return spaces.get(0).path("name").asText();
        } catch (URISyntaxException e) {
            // A requestUrl that is not a valid URI is reported as not found, with an
            // invalid-argument status.
            throw new DataCloudNotFoundException(status(-1268915195, TableauStatusCode.INVALID_ARGUMENT), requestUrl);
        }
    }

    @Override
    public boolean uploadCsvToDataCloud(PublishToDataCloudModel model, String accessToken, FlowEditSession flowEditSession)
            throws URISyntaxException, IOException, LoomException {
        // The job must exist before any batch is sent, because batches are addressed by its id.
        DataCloudIngestJob job = createDataCloudIngestJob(model, accessToken);
        try {
            uploadCsvToDataCloudInChunks(model, accessToken, job.getId(), flowEditSession);
        } catch (LoomException | IOException | RuntimeException e) {
            // When the upload fails, the job is aborted before the error is rethrown. If the abort
            // itself throws, that exception replaces the upload's error.
            closeOrAbortDataCloudIngestJob(model, accessToken, job.getId(), DATA_CLOUD_JOB_STATE_ABORT);
            throw e;
        }
        // The result is whether the server confirms the closed state.
        return closeOrAbortDataCloudIngestJob(model, accessToken, job.getId(), DATA_CLOUD_JOB_STATE_CLOSE);
    }

    @Override
    public DataCloudIngestJob createDataCloudIngestJob(PublishToDataCloudModel model, String accessToken)
            throws URISyntaxException, IOException, LoomException {
        // Map.of throws NullPointerException for a null object name or connector name, before any
        // request is sent.
        String body = MAPPER.writeValueAsString(Map.of("object", model.getObjectName(),
                "sourceName", model.getConnectorName(), "operation", DATA_CLOUD_UPSERT_OPERATION));
        JsonNode job = call(HttpMethod.POST, host(model.getInstanceUrl()) + GET_JOB_API, body, accessToken,
                DATA_CLOUD_DEFAULT_CONTENT_TYPE, model.getObjectName());
        // The returned job's id addresses every later batch, close and status request.
        return MAPPER.treeToValue(job, DataCloudIngestJob.class);
    }

    @Override
    public boolean uploadDataToDataCloud(PublishToDataCloudModel model, String requestBody, String jobId)
            throws URISyntaxException, IOException, LoomException {
        // Unlike sendBatch, this uses the Data Cloud token stored on the model, and it returns
        // true whenever no exception is thrown.
        call(HttpMethod.PUT, host(model.getInstanceUrl()) + GET_JOB_API + "/" + jobId + UPLOAD_DATA_BATCHES,
                requestBody, model.getDataCloudAccessToken(), DATA_CLOUD_DATA_UPLOAD_CONTENT_TYPE, model.getObjectName());
        return true;
    }

    @Override
    public boolean closeOrAbortDataCloudIngestJob(PublishToDataCloudModel model, String accessToken, String jobId,
                                                  String toBeSetState) throws URISyntaxException, IOException, LoomException {
        JsonNode job = call(HttpMethod.PATCH, host(model.getInstanceUrl()) + GET_JOB_API + "/" + jobId,
                MAPPER.writeValueAsString(Map.of("state", toBeSetState)), accessToken, DATA_CLOUD_DEFAULT_CONTENT_TYPE,
                model.getObjectName());
        // Returns true only when the answer's state equals the requested one. An empty answer
        // gives an empty state, and therefore false.
        return toBeSetState.equals(job.path("state").asText());
    }

    /** Exchanges the connection's Salesforce token for a Data Cloud token at requestUrl's host. */
    @Override
    public DataCloudAccessToken getDataCloudJwt(PublishToDataCloudModel model, String requestUrl,
                                                FlowEditSession flowEditSession)
            throws URISyntaxException, JsonProcessingException, LoomException {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("grant_type", "urn:salesforce:grant-type:external:cdp");
        // The Salesforce access token is the subject token that the Data Cloud grant exchanges.
        form.add("subject_token", getSalesforceAccessToken(model, flowEditSession));
        form.add("subject_token_type", "urn:ietf:params:oauth:token-type:access_token");
        HttpHeaders headers = DataCloudIntegrationUtils.getHttpHeadersForDataCloud(null, DATA_CLOUD_GET_JWT_CONTENT_TYPE);
        // The credential travels in the form, so the Authorization header is removed.
        headers.remove(HttpHeaders.AUTHORIZATION);
        try {
            String response = restTemplate.postForObject(new URI(host(requestUrl) + GET_JWT_API),
                    new HttpEntity<>(form, headers), String.class);
            return MAPPER.readValue(response, DataCloudAccessToken.class);
        } catch (HttpStatusCodeException e) {
            // Only HTTP error statuses become an authentication exception; an answer that cannot
            // be parsed surfaces as JsonProcessingException.
            throw new DataCloudAuthenticationException(status(-1268915194, TableauStatusCode.UNAUTHENTICATED), requestUrl);
        }
    }

    @Override
    public boolean isDataCloudIngestJobComplete(PublishToDataCloudModel model, String accessToken, String jobId)
            throws URISyntaxException, LoomException {
        JsonNode job = call(HttpMethod.GET, host(model.getInstanceUrl()) + GET_JOB_API + "/" + jobId, null,
                accessToken, DATA_CLOUD_DEFAULT_CONTENT_TYPE, model.getObjectName());
        // Only the COMPLETE state counts. Any other state, or none, returns false, so callers poll
        // again.
        return DATA_CLOUD_JOB_STATE_COMPLETE.equals(job.path("state").asText());
    }

    @Override
    public String getSalesforceAccessToken(PublishToDataCloudModel model, FlowEditSession flowEditSession)
            throws SalesforceAuthenticationException {
        // The key carries only the connection id and an empty map.
        SalesforceConnectionKey key = new SalesforceConnectionKey(model.getConnectionId(), Collections.emptyMap());
        if (!credentialsProvider.isSignedIn(key, flowEditSession)) {
            throw new SalesforceAuthenticationException(status(-1268915193, TableauStatusCode.UNAUTHENTICATED),
                    model.getInstanceUrl());
        }
        return credentialsProvider.getCurrentCredentials(key, flowEditSession).getAccessToken();
    }

    /** Sends the CSV file of the output in batches, each starting with the CSV's header line. */
    @Override
    public boolean uploadCsvToDataCloudInChunks(PublishToDataCloudModel model, String accessToken, String jobId,
                                                FlowEditSession flowEditSession)
            throws URISyntaxException, IOException, LoomException {
        try (BufferedReader reader = Files.newBufferedReader(new File(model.getLocalTempFilePath()).toPath(),
                StandardCharsets.UTF_8)) {
            // An empty file has no header and fails before any batch is sent. A file with only a
            // header sends nothing.
            String header = reader.readLine();
            if (header == null) {
                throw new DataCloudUploadCsvException(status(-1268915192, TableauStatusCode.INVALID_ARGUMENT),
                        model.getConnectorName(), model.getObjectName());
            }
            StringBuilder batch = new StringBuilder(header).append('\n');
            // Sizes are counted in UTF-8 bytes, plus one for the '\n' appended to every line,
            // because the batch is sent as text; readLine has already stripped the original line
            // endings.
            int headerBytes = header.getBytes(StandardCharsets.UTF_8).length + 1;
            long batchBytes = headerBytes;
            String line;
            while ((line = reader.readLine()) != null) {
                int lineBytes = line.getBytes(StandardCharsets.UTF_8).length + 1;
                // A batch is sent before a line that would push it past BATCH_SIZE, but only if it
                // already holds a data row. Example: with a 9-byte header and a batch at
                // 104,857,596 bytes, a 6-byte line would bring it to 104,857,602, so the batch is
                // sent and the line starts a new batch at 9 + 6 = 15 bytes.
                if (batchBytes + lineBytes > BATCH_SIZE && batch.length() > header.length() + 1) {
                    sendBatch(model, accessToken, jobId, batch.toString());
                    batch = new StringBuilder(header).append('\n');
                    batchBytes = headerBytes;
                }
                batch.append(line).append('\n');
                batchBytes += lineBytes;
            }
            // Rows left after the loop are sent; a batch that holds only the header is not.
            if (batch.length() > header.length() + 1) {
                sendBatch(model, accessToken, jobId, batch.toString());
            }
        }
        return true;
    }

    private void sendBatch(PublishToDataCloudModel model, String accessToken, String jobId, String csv)
            throws URISyntaxException, LoomException {
        // Uses the token the caller passed, not the one stored on the model.
        call(HttpMethod.PUT, host(model.getInstanceUrl()) + GET_JOB_API + "/" + jobId + UPLOAD_DATA_BATCHES,
                csv, accessToken, DATA_CLOUD_DATA_UPLOAD_CONTENT_TYPE, model.getObjectName());
    }

    /**
     * Sends one request and reads its JSON answer (an empty object for no content); HTTP errors map
     * to the Data Cloud exceptions by status.
     */
    private JsonNode call(HttpMethod method, String url, String body, String accessToken, String contentType,
                          String objectName) throws URISyntaxException, LoomException {
        HttpHeaders headers = DataCloudIntegrationUtils.getHttpHeadersForDataCloud(accessToken, contentType);
        // With no token, any Authorization header set by the utility is removed.
        if (accessToken == null) {
            headers.remove(HttpHeaders.AUTHORIZATION);
        }
        try {
            String response = restTemplate.exchange(new URI(url), method, new HttpEntity<>(body, headers), String.class)
                    .getBody();
            // A null or empty body becomes an empty object, so callers can read fields with
            // path(...).
            return response == null || response.isEmpty() ? MAPPER.createObjectNode() : MAPPER.readTree(response);
        } catch (HttpStatusCodeException e) {
            // 401 reports the URL, 409 carries no name, and the other statuses report the object
            // name. Any unmapped status, such as 500, becomes a server exception.
            switch (e.getStatusCode().value()) {
                case 400:
                    throw new DataCloudBadRequestException(status(-1268915191, TableauStatusCode.INVALID_ARGUMENT), objectName);
                case 401:
                    throw new DataCloudAuthenticationException(status(-1268915190, TableauStatusCode.UNAUTHENTICATED), url);
                case 403:
                    throw new DataCloudForbiddenException(status(-1268915189, TableauStatusCode.PERMISSION_DENIED), objectName);
                case 404:
                    throw new DataCloudNotFoundException(status(-1268915188, TableauStatusCode.NOT_FOUND), objectName);
                case 409:
                    throw new DataCloudConflictException(status(-1268915187, TableauStatusCode.ALREADY_EXISTS));
                default:
                    throw new DataCloudServerException(status(-1268915186, TableauStatusCode.UNAVAILABLE), objectName);
            }
        } catch (JsonProcessingException e) {
            // A body that is not valid JSON is treated like a server failure.
            throw new DataCloudServerException(status(-1268915185, TableauStatusCode.UNAVAILABLE), objectName);
        }
    }

    /**
     * Every status built here has Content as its error source.
     */
    private static ServerStatusInfo status(int code, TableauStatusCode statusCode) {
        return new ServerStatusInfo(new TableauErrorCode(code), TableauErrorSource.Content, statusCode);
    }
}
