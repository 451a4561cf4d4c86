/*
 * Sends analytics-assistant conversation and feedback requests to the content-exploration service
 * over HTTP and returns the service's replies. Both public methods build headers from the caller's
 * session and the current thread's logging context, and resolve the target URL from settings fixed
 * at construction. They post the body through a new HttpRequestor each time and turn any status of
 * 400 or above into an exception before reading the body. Conversation replies are decoded with
 * one shared ObjectMapper, while feedback replies are returned as raw text.
 */
package com.vallalor.loom.contentservice.client;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.discovery.ServiceDiscoveryClient;
import com.vallalor.loom.common.config.IProductConfig;
import com.vallalor.loom.common.config.PrepEnvironment;
import com.vallalor.loom.contentservice.client.model.AnalyticsAssistantRequest;
import com.vallalor.loom.contentservice.client.model.AnalyticsAssistantResponse;
import com.vallalor.loom.contentservice.client.model.FeedbackRequest;
import com.vallalor.maestro.common.HttpClientUtils;
import com.vallalor.maestro.common.HttpRequestor;
import com.vallalor.maestro.vizportal.VizportalAuthInfo;

import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.ResponseProcessingException;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Call the content service to make Analytics Assistant calls.
 */
@Component
@Lazy
public class ContentServiceClient {
  /**
   * Filled with the API name, so "conversations" yields
   * "application/vnd.analytics-assistant.conversations.v1.0+json".
   */
  private static final String ACCEPT_HEADER_TEMPLATE =
      "application/vnd.analytics-assistant.%s.v1.0+json";
  private static final String PARENT_SERVICE_NAME = "client-name";
  /**
   * Sent with the same request id as PARENT_SERVICE_REQUEST_ID, taken from the logging context.
   */
  public static final String GLOBAL_REQUEST_ID = "trace-id";
  private static final String PARENT_SERVICE_REQUEST_ID = "parent-id";

  protected static final String BASE_CONTENT_EXPLORATION_PATH = "/content-exploration";
  private static final String CONVERSATIONS_PATH = "/analytics-assistant/conversations";
  private static final String FEEDBACK_PATH = "/analytics-assistant/feedback";
  protected static final String HYPERFORCE_SERVICE_NAME = "content-exploration";
  protected static final String HYPERFORCE_PORT_NAME = "http";
  /**
   * Empty unless the property is set, and read only in the isTableauCloud branch of getRequestUrl.
   */
  private final String contentExplorationBaseUrl;
  private final boolean isTableauCloud;
  private final boolean isHyperforce;
  /**
   * When true, this overrides every other URL setting in getRequestUrl.
   */
  private final boolean shouldUseLocalContentService;
  private final ObjectMapper objectMapper;
  private final IProductConfig productConfig;

  @Autowired
  public ContentServiceClient(
      @Value("${contentexploration.internal.host:}") String contentExplorationBaseUrl,
      @Value("${saas.enabled:false}") boolean isTableauCloud,
      @Value("${maestro.isHyperforceEnvironment:false}") boolean isHyperforce,
      @Value("${floweditor.copilot.use_local_content_service:false}")
          boolean shouldUseLocalContentService,
      IProductConfig productConfig) {
    this.contentExplorationBaseUrl = contentExplorationBaseUrl;
    this.isTableauCloud = isTableauCloud;
    this.isHyperforce = isHyperforce;
    this.shouldUseLocalContentService = shouldUseLocalContentService;
    // One mapper is configured here and reused by every postConversations call.
    this.objectMapper = new ObjectMapper();
    // Don't fail on unknown properties in responses
    this.objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    this.productConfig = productConfig;
  }

  /** Post requests to content-service. */
  public AnalyticsAssistantResponse postConversations(
      AnalyticsAssistantRequest request, VizportalAuthInfo authInfo) {
    var requester = new HttpRequestor();
    // The API name picks the versioned Accept type the service expects for this endpoint.
    Map<String, Object> headers = headers(authInfo, "conversations");
    Entity<AnalyticsAssistantRequest> requestEntity = Entity.json(request);
    Response response =
        requester.post(
            this.getRequestUrl(authInfo, CONVERSATIONS_PATH),
            headers,
            HttpClientUtils.constructBaseRequestProperties(),
            requestEntity);
    // This check runs before the body is read, so an error body is never parsed as an
    // AnalyticsAssistantResponse.
    checkForErrors(response);
    var rawResponseJson = response.readEntity(String.class);
    try {
      return objectMapper.readValue(rawResponseJson, AnalyticsAssistantResponse.class);
    } catch (JsonProcessingException e) {
      // Malformed or mismatched JSON surfaces as an unchecked exception that wraps the parse
      // error.
      throw new RuntimeException(e);
    }
  }

  /**
   * Uses the same header, URL and error handling as postConversations, but returns the response
   * body text without parsing it.
   */
  public String postFeedback(FeedbackRequest feedbackRequest, VizportalAuthInfo authInfo) {
    var requester = new HttpRequestor();
    Map<String, Object> headers = headers(authInfo, "feedback");
    Entity<FeedbackRequest> requestEntity = Entity.entity(feedbackRequest, "application/json");
    Response response =
        requester.post(
            this.getRequestUrl(authInfo, FEEDBACK_PATH),
            headers,
            HttpClientUtils.constructBaseRequestProperties(),
            requestEntity);
    checkForErrors(response);
    return response.readEntity(String.class);
  }

  private Map<String, Object> headers(VizportalAuthInfo authInfo, String apiName) {
    // A new map is built for each call, so the request id and session values always come from the
    // current call and thread.
    return new HashMap<String, Object>() {
      {
        // No user cookies for these requests
        put("X-Tableau-Auth", authInfo.getWorkgroupSessionId());
        put("X-XSRF-TOKEN", authInfo.getXsrfToken());
        // Required accept
        put("Accept", String.format(ACCEPT_HEADER_TEMPLATE, apiName));
        // Request Ids
        put(GLOBAL_REQUEST_ID, MDC.get("requestId"));
        put(PARENT_SERVICE_REQUEST_ID, MDC.get("requestId"));
        // Misc
        put(PARENT_SERVICE_NAME, "prep-content-service-client");
        put("User-Agent", productConfig.getUserAgent());
      }
    };
  }

  /** Get appropriate full path for content-exploration service. */
  protected String getRequestUrl(VizportalAuthInfo authInfo, String endpointPath) {
    try {
      URI uri;
      if (shouldUseLocalContentService) {
        uri = new URI("http://localhost:8080" + BASE_CONTENT_EXPLORATION_PATH + endpointPath + "?user=1&siteLuid=2&admin");
      } else if (isHyperforce) {
        // Service discovery supplies only the host and port, so the scheme and path are added
        // below.
        var uriWithOnlyHostAndPort =
            ServiceDiscoveryClient.uriForServiceWithNamedPort(
                HYPERFORCE_SERVICE_NAME, HYPERFORCE_PORT_NAME);
        // The multi-argument URI constructor quotes illegal characters in the path and leaves the
        // query and fragment empty.
        uri =
            new URI(
                "http",
                null,
                uriWithOnlyHostAndPort.getHost(),
                uriWithOnlyHostAndPort.getPort(),
                BASE_CONTENT_EXPLORATION_PATH + endpointPath,
                null,
                null);
      } else if (isTableauCloud) {
        // The base is joined as plain text, so a trailing slash on it would appear doubled before
        // "/content-exploration".
        uri = new URI(contentExplorationBaseUrl + BASE_CONTENT_EXPLORATION_PATH + endpointPath);
      } else if (this.productConfig
          .getPrepEnvironment()
          .equals(PrepEnvironment.FLOW_EDITOR_ONPREM)) {
        uri =
            new URI(
                authInfo.getInternalServerHost()
                    + BASE_CONTENT_EXPLORATION_PATH
                    + endpointPath);
      } else {
        uri =
            new URI(
                authInfo.getExternalServerHost() + BASE_CONTENT_EXPLORATION_PATH + endpointPath);
      }
      return uri.toString();
    } catch (URISyntaxException ex) {
      // A host value that does not form a valid URI fails the whole call with an unchecked
      // exception.
      throw new RuntimeException("Invalid URI", ex);
    }
  }

  private void checkForErrors(Response response) {
    // Statuses from 400 through 599 throw, while any lower status, including redirects, reaches
    // the body-reading code.
    if (response.getStatus() >= 400) {
      throw new ResponseProcessingException(response, String.valueOf(response.getStatusInfo()));
    }
  }
}
