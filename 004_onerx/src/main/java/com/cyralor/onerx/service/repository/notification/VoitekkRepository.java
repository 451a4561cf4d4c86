/*
 * Client for a click-to-call vendor whose endpoints, credentials and webhook all come from
 * configuration with empty defaults. initiate2WayCalling sets the webhook on the request, posts it
 * as JSON without null fields and judges success by the HTTP status. generateToken logs in with
 * the configured username and password and returns a token. registerAgent sends a caller-supplied
 * token, such as that one, as its Authorization header. Call failures come back as failed
 * TwoWayCallResponse objects, while the token and agent methods return null on any failure.
 */
package com.cyralor.onerx.service.repository.notification;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.cyralor.onerx.service.pojo.TwoWayCallResponse;
import com.cyralor.onerx.service.pojo.TwoWayCallResponseData;
import com.cyralor.onerx.service.pojo.VoitekkAgentRegisterRequest;
import com.cyralor.onerx.service.pojo.VoitekkC2CRequest;
import com.cyralor.onerx.service.pojo.VoitekkCreateAgentResponse;
import com.cyralor.onerx.service.pojo.VoitekkCreateAgentResponseData;
import com.cyralor.onerx.service.pojo.VoitekkResponse;
import com.cyralor.onerx.service.pojo.VoitekkTokenGenerationRequest;
import com.cyralor.onerx.service.pojo.VoitekkTokenGenerationResponse;

import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Repository;

@Repository(VoitekkRepository.BEAN_NAME)
public class VoitekkRepository extends CommonC2CRepository {
  private static final Logger log = LogManager.getLogger(VoitekkRepository.class);

  public static final String BEAN_NAME = "voitekkRepository";

  private static final String AUTHORIZATION_HEADER = "Authorization";
  private static final String X_API_KEY = "x-api-key";


  /**
   * The empty default lets the bean start without the property; the header is then skipped when a
   * call is made.
   */
  @Value("${voitekk.authorization.key:}")
  private String authorizationKey;

  @Value("${voitekk.api.key:}")
  private String voiTekkApiKey;

  @Value("${voitekk.webhook.url:}")
  private String webhookUrl;

  /**
   * Uses the same property key as the other click-to-call repository in this package, so one
   * setting disables calls through both.
   */
  @Value("${c2c.call.disabled:false}")
  private Boolean callDisabled;

  @Value("${voitekk.psl.username:}")
  private String username;

  @Value("${voitekk.psl.password:}")
  private String password;

  /**
   * With the empty default, OkHttp rejects the URL when the request is built, and an
   * IllegalArgumentException is thrown from the builder before any try block. The same applies to
   * the token and agent endpoints below.
   */
  @Value("${voitekk.click.to.call.endpoint:}")
  private String c2cEndpoint;

  @Value("${voitekk.generate.token.endpoint:}")
  private String tokenEndpoint;

  @Value("${voitekk.create.agent.endpoint:}")
  private String createAgentEndpoint;

  /**
   * Initiate a voi-tekk two way call.
   */
  public TwoWayCallResponse initiate2WayCalling(final VoitekkC2CRequest voitekkC2CRequest) {
    log.info("initiate voitekk call {}", voitekkC2CRequest);
    // Checked before the webhook is set or anything is sent, so disabled calls return a random
    // UUID as the id and leave the request untouched.
    if (BooleanUtils.isTrue(callDisabled)) {
      return TwoWayCallResponse.builder()
          .success(true)
          .data(new TwoWayCallResponseData(UUID.randomUUID().toString()))
          .build();
    }
    // Overwrites the caller's webhook. An empty configured value is still serialised, because
    // NON_NULL drops only nulls.
    voitekkC2CRequest.setWebhookUrl(webhookUrl);
    String twoWayCallBodyString;
    try {
      twoWayCallBodyString = objectMapper.copy().setSerializationInclusion(JsonInclude.Include.NON_NULL).writeValueAsString(voitekkC2CRequest);
    } catch (final JsonProcessingException e) {
      log.error("Error while making voitekk c2c calling", e);
      return TwoWayCallResponse.builder()
          .success(false)
          .message(e.getMessage())
          .build();
    }
    log.info("Call request for VoiTekk {}", voitekkC2CRequest);
    final MediaType mediaType = MediaType.parse("application/json");
    final RequestBody body = RequestBody.create(mediaType, twoWayCallBodyString);
    final Request.Builder builder = new Request.Builder()
        .url(c2cEndpoint)
        .method("POST", body)
        .addHeader("content-type", "application/json");
    // Uses isNotEmpty rather than the base class's isNotBlank, so a whitespace-only key is still
    // sent as a header.
    if (StringUtils.isNotEmpty(authorizationKey)) {
      builder.addHeader(AUTHORIZATION_HEADER, authorizationKey);
    }
    // voiTekk API key added to the header, if available.
    if (StringUtils.isNotEmpty(voiTekkApiKey)) {
      builder.addHeader(X_API_KEY, voiTekkApiKey);
    }
    final Request request = builder.build();
    // Transport exceptions become a failed response with their message; the response is closed
    // after parsing.
    try (Response response = okHttpClient.newCall(request).execute()) {
      return process2WayCallingResponse(response);
    } catch (final Exception e) {
      log.error("Error while making voitekk c2c calling", e);
      return TwoWayCallResponse.builder()
          .success(false)
          .message(e.getMessage())
          .build();
    }
  }

  /**
   * Unlike the other parsers, success comes from the HTTP status, read before the body is
   * consumed. The body is parsed first in either case, so a non-JSON error page ends in the catch
   * and returns the parse message, not a vendor message.
   */
  private TwoWayCallResponse process2WayCallingResponse(final Response response) {
    try {
      boolean isSuccess = response.isSuccessful();
      final String responseBody = response.body().string();
      log.info("Call Response : {}", responseBody);
      final VoitekkResponse voitekkResponse = objectMapper.readValue(responseBody, VoitekkResponse.class);
      // On a 2xx reply, the data value itself is used as the call id.
      if (isSuccess) {
        return TwoWayCallResponse.builder()
            .success(true)
            .message(voitekkResponse.getMessage())
            .data(new TwoWayCallResponseData(voitekkResponse.getData()))
            .build();
      } else {
        return TwoWayCallResponse.builder()
            .success(false)
            .message(voitekkResponse.getMessage())
            .build();
      }
    } catch (final Exception e) {
      log.error("Error while parsing voitekk 2 way call response", e);
      return TwoWayCallResponse.builder()
          .success(false)
          .message(e.getMessage())
          .build();
    }
  }

  /**
   * Serialises with the shared mapper unchanged, so null username or password fields are still
   * written. Returns the token, or null if serialisation, transport, status or parsing fails.
   */
  public String generateToken() {
    final MediaType mediaType = MediaType.parse("application/json");
    final VoitekkTokenGenerationRequest payload = new VoitekkTokenGenerationRequest(username, password);
    String payloadString;
    try {
      payloadString = objectMapper.writeValueAsString(payload);
    } catch (final JsonProcessingException e) {
      log.error("Error while making voitekk generateToken", e);
      return null;
    }
    final RequestBody body = RequestBody.create(mediaType, payloadString);
    final Request request = new Request.Builder()
        .url(tokenEndpoint)
        .method("POST", body)
        .addHeader("content-type", "application/json")
        .build();
    try (Response response = okHttpClient.newCall(request).execute()) {
      return processTokenGenerationResponse(response);
    } catch (final Exception e) {
      log.error("Error while generateToken api", e);
      return null;
    }
  }

  /**
   * The body is parsed before the status check, so an unparseable reply returns null through the
   * catch whatever its status.
   */
  private String processTokenGenerationResponse(final Response response) {
    try {
      boolean isSuccess = response.isSuccessful();
      final String responseBody = response.body().string();
      // the body carries the token, so only the outcome is logged
      log.info("Token Response success {}", isSuccess);
      final VoitekkTokenGenerationResponse voitekkResponse = objectMapper.readValue(responseBody, VoitekkTokenGenerationResponse.class);
      if (!isSuccess) {
        return null;
      }
      // A 2xx reply without a data object throws here and also ends in null through the catch.
      return voitekkResponse.getData().getToken();
    } catch (final Exception e) {
      log.error("Error while parsing voitekk 2 way call response", e);
      return null;
    }
  }

  /**
   * The token is sent as the Authorization header value exactly as given, with no scheme prefix
   * added. Returns the response data, or null on any failure.
   */
  public VoitekkCreateAgentResponseData registerAgent(final VoitekkAgentRegisterRequest voitekkAgentRegisterRequest,
                                                      final String authToken) {
    final MediaType mediaType = MediaType.parse("application/json");
    String payloadString;
    try {
      payloadString = objectMapper.writeValueAsString(voitekkAgentRegisterRequest);
    } catch (final JsonProcessingException e) {
      log.error("Error while making voitekk generateToken", e);
      return null;
    }
    final RequestBody body = RequestBody.create(mediaType, payloadString);
    final Request request = new Request.Builder()
        .url(createAgentEndpoint)
        .method("POST", body)
        .addHeader("content-type", "application/json")
        .addHeader(AUTHORIZATION_HEADER, authToken)
        .build();
    // Transport errors return null, and the response is closed after parsing.
    try (Response response = okHttpClient.newCall(request).execute()) {
      return processCreateAgentResponse(response);
    } catch (final Exception e) {
      log.error("Error while registerAgent api", e);
      return null;
    }
  }

  /**
   * Follows the same parse-then-status pattern as the token response. The parsed reply is logged
   * before the status check, so failed registrations are logged too. On a 2xx reply, the data is
   * returned as parsed and may itself be null.
   */
  private VoitekkCreateAgentResponseData processCreateAgentResponse(final Response response) {
    try {
      boolean isSuccess = response.isSuccessful();
      final String responseBody = response.body().string();
      final VoitekkCreateAgentResponse voitekkResponse = objectMapper.readValue(responseBody, VoitekkCreateAgentResponse.class);
      log.info("Token Response : {}", voitekkResponse);
      if (!isSuccess) {
        return null;
      }
      return voitekkResponse.getData();
    } catch (final Exception e) {
      log.error("Error while parsing voitekk 2 way call response", e);
      return null;
    }
  }

}
