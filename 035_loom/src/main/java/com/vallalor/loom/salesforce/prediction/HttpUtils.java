/*
 * Sends authenticated GET and POST requests to the Salesforce smart data discovery REST API and
 * maps the response body through a caller-supplied function. Each request is built from the
 * current credentials for a connection key: the instance URL gains an https prefix if needed, and
 * a bearer token and client headers are added. Responses other than 200 or 201 are turned into
 * typed prediction exceptions, using the JSON error list in the body when it parses. Any other
 * failure during execution or mapping is logged and replaced by
 * SalesforcePredictionUnknownException.
 */
package com.vallalor.loom.salesforce.prediction;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.plugin.utils.PluginFunction;
import com.vallalor.loom.salesforce.prediction.exceptions.SalesforcePredictionAccessDeniedException;
import com.vallalor.loom.salesforce.prediction.exceptions.SalesforcePredictionException;
import com.vallalor.loom.salesforce.prediction.exceptions.SalesforcePredictionNotFoundException;
import com.vallalor.loom.salesforce.prediction.exceptions.SalesforcePredictionRateLimitException;
import com.vallalor.loom.salesforce.prediction.exceptions.SalesforcePredictionUnknownException;
import com.vallalor.loom.salesforce.security.SalesforceCredentialsProvider;
import com.vallalor.loom.salesforce.security.model.SalesforceConnectionKey;
import com.vallalor.loom.salesforce.security.model.SalesforceCredentials;

import java.io.InputStream;
import java.net.URI;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.core5.http.ClassicHttpRequest;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.apache.hc.core5.http.io.support.ClassicRequestBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class HttpUtils {
    private static final Logger log = LoggerFactory.getLogger(HttpUtils.class);

    private HttpUtils() {
    }

    public static final String API_VERSION = "50.0";
    /**
     * Evaluates to "/services/data/v50.0/smartdatadiscovery/"; request paths are appended to it.
     */
    public static final String BASE_SALESFORCE_PATH = String.format("/services/data/v%s/smartdatadiscovery/", API_VERSION);
    public static final String PREP_DISCOVERY_CLIENT = "TABLEAU_PREP";
    public static String REQUEST_LIMIT_EXCEEDED_ERROR = "REQUEST_LIMIT_EXCEEDED";

    /**
     * Shared across threads; Jackson mappers are safe for concurrent reads once configured.
     * Unknown JSON fields are ignored so extra error properties do not break parsing.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Request building runs before the error-handling wrapper, so a missing-credentials
     * SalesforcePredictionAccessDeniedException reaches the caller directly.
     */
    public static <T> T httpGet(CloseableHttpClient client, String path, SalesforceCredentialsProvider credentialsProvider,
                                SalesforceConnectionKey connectionKey,
                                PluginFunction<InputStream, T> resultMapper, FlowEditSession flowEditSession) {
        ClassicHttpRequest httpGet = createRequest("GET", path, credentialsProvider, connectionKey, flowEditSession).build();
        return httpRequest(client, httpGet, resultMapper);
    }

    /**
     * The entity string is sent as the body with content type application/json.
     */
    public static <T> T httpPost(CloseableHttpClient client, String path, SalesforceCredentialsProvider credentialsProvider,
                                 SalesforceConnectionKey connectionKey, String entity,
                                 PluginFunction<InputStream, T> resultMapper, FlowEditSession flowEditSession) {
        ClassicHttpRequest httpPost = createRequest("POST", path, credentialsProvider, connectionKey, flowEditSession)
            .setEntity(new StringEntity(entity, ContentType.APPLICATION_JSON))
            .build();
        return httpRequest(client, httpPost, resultMapper);
    }

    /**
     * The response and its content stream are closed once resultMapper returns. The mapper must
     * therefore read everything it needs and must not return the stream or keep it for later.
     */
    private static <T> T httpRequest(CloseableHttpClient client, ClassicHttpRequest httpRequest, PluginFunction<InputStream, T> resultMapper) {
        return withErrorHandling(client, httpClient -> {
            try (CloseableHttpResponse response = httpClient.execute(httpRequest)) {
                ensureSuccessfulResponse(httpRequest.getUri(), response);
                try (InputStream contentStream = response.getEntity().getContent()) {
                    return resultMapper.apply(contentStream);
                }
            }
        });
    }

    /**
     * SalesforcePredictionException instances pass through unchanged. Any other exception, such as
     * an I/O or mapping error, is logged and replaced by one without a cause attached.
     */
    private static <T> T withErrorHandling(CloseableHttpClient client, PluginFunction<CloseableHttpClient, T> clientFunction) {
        try {
            return clientFunction.apply(client);
        } catch (SalesforcePredictionException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error("Unknown exception when making a request", ex);
            throw new SalesforcePredictionUnknownException();
        }
    }

    private static ClassicRequestBuilder createRequest(String method, String path,
                                               SalesforceCredentialsProvider credentialsProvider, SalesforceConnectionKey connectionKey,
                                               FlowEditSession flowEditSession) {
        try {
            SalesforceCredentials credentials = credentialsProvider.getCurrentCredentials(connectionKey, flowEditSession);
            String formattedInstanceUrl = getUrlWithProtocol(credentials.getIdentity().getInstanceUrl());
            return ClassicRequestBuilder.create(method)
                .setUri(URI.create(formattedInstanceUrl).resolve(BASE_SALESFORCE_PATH + path))
                .setHeader("X-DiscoveryClient", PREP_DISCOVERY_CLIENT)
                .setHeader("Accept", "application/json")
                .setHeader("Authorization", String.format("Bearer %s", credentials.getAccessToken()));
        } catch (SalesforcePredictionNotFoundException e) {
            log.info("Can't make request to Salesforce, user is not signed in");
            throw new SalesforcePredictionAccessDeniedException("MissingCredentials");
        }
    }

    private static String getUrlWithProtocol(String url) {
        if (!StringUtils.isBlank(url) && !url.startsWith("https://")) {
            return "https://" + url;
        }
        return url;
    }

    /**
     * Only 200 and 201 count as success. The error body is read before the status is checked, and
     * a REQUEST_LIMIT_EXCEEDED code takes precedence. Example: a 403 whose body has that code
     * throws the rate-limit exception, not access denied.
     */
    private static void ensureSuccessfulResponse(URI requestUri, CloseableHttpResponse response) {
        int responseCode = response.getCode();
        if (responseCode != 200 && responseCode != 201) {
            log.info("Error when making request to Salesforce. Request Url: [{}], Response code: [{}]",
                     requestUri,
                     responseCode);
            SalesforceError error = getError(response);
            if (error != null && REQUEST_LIMIT_EXCEEDED_ERROR.equals(error.errorCode)) {
                throw new SalesforcePredictionRateLimitException();
            } else if (responseCode == 401) {
                throw new SalesforcePredictionAccessDeniedException("MissingCredentials");
            } else if (responseCode == 403) {
                throw new SalesforcePredictionAccessDeniedException("UnauthorizedAccess");
            } else if (responseCode == 404) {
                throw new SalesforcePredictionNotFoundException();
            } else {
                throw new SalesforcePredictionUnknownException();
            }
        }
    }

    /**
     * Reads the body as a JSON array of errors and returns the first, or null when the array is
     * empty or the body cannot be parsed, in which case only the status code decides the
     * exception.
     */
    private static SalesforceError getError(CloseableHttpResponse response) {
        try {
            TypeReference<List<SalesforceError>> type = new TypeReference<>() {
            };
            List<SalesforceError> errors = MAPPER.readValue(response.getEntity().getContent(), type);
            if (errors.isEmpty()) {
                return null;
            }
            errors.forEach(HttpUtils::logError);
            if (errors.size() > 1) {
                log.warn("Salesforce unexpectedly returned multiple errors in the response. See logs for the details.");
            }
            return errors.get(0);
        } catch (Exception ex) {
            log.error("Error when parsing error code", ex);
            return null;
        }
    }

    private static void logError(SalesforceError error) {
        log.info("Encountered error, when making request to Salesforce. " +
                 "Code: [{}]; Message: [{}]", error.errorCode, error.message);
    }

    /**
     * Built by Jackson through the annotated constructor, since the fields are final and have no
     * setters.
     */
    private static class SalesforceError {
        private final String errorCode;
        private final String message;

        public SalesforceError(@JsonProperty("errorCode") String errorCode,
                               @JsonProperty("message") String message) {
            this.errorCode = errorCode;
            this.message = message;
        }
    }
}
