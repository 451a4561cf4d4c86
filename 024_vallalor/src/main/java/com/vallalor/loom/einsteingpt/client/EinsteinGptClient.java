/*
 * Sends JSON requests to the generative AI service over java.net.http and maps the answers back
 * onto the model classes. Each public method fixes an HTTP method and path and funnels into send,
 * which adds the feature header and, when the logging context has one, the request id, serializes
 * the body, checks the status, and decodes the answer only when a type other than Void is asked
 * for. One HttpClient and one ObjectMapper are built with the bean and shared by every call.
 * Session ids pass through encode before they enter a path, so an empty id fails before any
 * network traffic.
 */
package com.vallalor.loom.einsteingpt.client;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.loom.einsteingpt.client.auth.EinsteinFeatureId;
import com.vallalor.loom.einsteingpt.client.exception.EinsteinException;
import com.vallalor.loom.einsteingpt.client.model.ChatGenerationRequest;
import com.vallalor.loom.einsteingpt.client.model.ChatGenerationResponse;
import com.vallalor.loom.einsteingpt.client.model.CreateChatSessionRequest;
import com.vallalor.loom.einsteingpt.client.model.CreateChatSessionResponse;
import com.vallalor.loom.einsteingpt.client.model.FeedbackRequest;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * HTTP client of the generative AI service (chat sessions, generations, feedback, copilot). Every
 * call names the feature it is made for. An answer of 400 or above, or a service that can't be
 * reached (503), surfaces as an EinsteinException carrying that status.
 */
@Component
public class EinsteinGptClient {
    /**
     * Header names sent with every call; the feature id header is always set, the request id
     * header only when one is known.
     */
    static final String FEATURE_ID_HEADER = "x-client-feature-id";
    static final String REQUEST_ID_HEADER = "x-request-id";

    private final String baseUrl;
    private static final Duration CONNECT_TIMEOUT = Duration.ofSeconds(10);
    private static final Duration REQUEST_TIMEOUT = Duration.ofSeconds(60);

    private final HttpClient httpClient;
    /**
     * Unknown properties are ignored, so an answer with fields the model classes lack still
     * decodes.
     */
    private final ObjectMapper objectMapper = new ObjectMapper()
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public EinsteinGptClient(
        @Value("${maestro.tableauGPT.serviceUrl:http://localhost:8093/einstein-gpt}") String baseUrl) {
        this.baseUrl = StringUtils.removeEnd(baseUrl, "/");
        // The connect timeout bounds opening the connection only; the per-request REQUEST_TIMEOUT
        // set in send bounds waiting for the answer, and its expiry is an IOException that becomes
        // a 503 below.
        this.httpClient = HttpClient.newBuilder().connectTimeout(CONNECT_TIMEOUT).build();
    }

    public CreateChatSessionResponse createChatSession(CreateChatSessionRequest request,
                                                       EinsteinFeatureId featureId) {
        return send("POST", "/v1/chat/sessions", request, featureId, CreateChatSessionResponse.class);
    }

    public ChatGenerationResponse chatGenerations(String sessionId, ChatGenerationRequest request,
                                                  EinsteinFeatureId featureId) {
        return send("POST", "/v1/chat/sessions/" + encode(sessionId) + "/generations", request,
            featureId, ChatGenerationResponse.class);
    }

    public void deleteChatSession(String sessionId, EinsteinFeatureId featureId) {
        send("DELETE", "/v1/chat/sessions/" + encode(sessionId), null, featureId, Void.class);
    }

    public void feedback(FeedbackRequest request, EinsteinFeatureId featureId) {
        send("POST", "/v1/feedback", request, featureId, Void.class);
    }

    /** Hands a copilot request (a JSON object) to the service's copilot. */
    public void copilot(Object request, EinsteinFeatureId featureId) {
        send("POST", "/v1/copilot/messages", request, featureId, Void.class);
    }

    private static String encode(String pathSegment) {
        if (StringUtils.isEmpty(pathSegment)) {
            throw new EinsteinException(400, "A chat session id is required");
        }
        // A null or empty id fails with 400 before any call. URLEncoder uses form encoding, which
        // turns a space into "+", a literal plus in a path, so "+" is swapped for "%20"; "a b/c"
        // becomes "a%20b%2Fc", and the encoded slash keeps the id one segment.
        return URLEncoder.encode(pathSegment, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private <T> T send(String method, String path, Object body, EinsteinFeatureId featureId,
                       Class<T> responseType) {
        HttpResponse<String> response;
        try {
            HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(baseUrl + path))
                .timeout(REQUEST_TIMEOUT)
                .header("Accept", "application/json")
                .header(FEATURE_ID_HEADER, featureId.value());
            // Read from the SLF4J MDC of the current thread, so the header appears only when that
            // thread has put a "requestId" there.
            String requestId = MDC.get("requestId");
            if (requestId != null) {
                builder.header(REQUEST_ID_HEADER, requestId);
            }
            // A body-less call such as DELETE gets no Content-Type; a body is written by Jackson,
            // whose failure is an IOException and so also lands in the 503 branch.
            if (body == null) {
                builder.method(method, HttpRequest.BodyPublishers.noBody());
            } else {
                builder.header("Content-Type", "application/json")
                    .method(method, HttpRequest.BodyPublishers.ofString(
                        objectMapper.writeValueAsString(body), StandardCharsets.UTF_8));
            }
            response = httpClient.send(builder.build(),
                HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching InterruptedException clears, so code
            // further up still sees the interrupt.
            Thread.currentThread().interrupt();
            throw new EinsteinException(503, "Interrupted while calling the generative AI service", e);
        } catch (IOException e) {
            throw new EinsteinException(503, "The generative AI service can't be reached at " + baseUrl, e);
        }
        // Any status of 400 or more fails, with the body cut to at most 500 characters: a
        // 2,000-character body keeps its first 497 plus "...".
        if (response.statusCode() >= 400) {
            throw new EinsteinException(response.statusCode(), String.format(
                "The generative AI service answered %d to %s %s: %s", response.statusCode(), method, path,
                StringUtils.abbreviate(response.body(), 500)));
        }
        // Void callers get null without the body being read, so an empty answer is never parsed.
        if (responseType == Void.class) {
            return null;
        }
        try {
            // A body that is not JSON for the requested type fails with 502, kept apart from the
            // 503 of an unreachable service.
            return objectMapper.readValue(response.body(), responseType);
        } catch (IOException e) {
            throw new EinsteinException(502, "The generative AI service sent an unreadable answer to " + path, e);
        }
    }
}
