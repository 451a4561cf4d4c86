/*
 * Click-to-call client for a vendor with a fixed endpoint, reusing the mapper and HTTP client of
 * the shared base repository. initiate2WayCalling stamps the configured caller number onto the
 * request, serialises it without null fields and posts it with authorization and API-key headers
 * from configuration. process2WayCallingResponse then turns the reply into a TwoWayCallResponse.
 * When calls are disabled in configuration, a success with a random id is returned and nothing is
 * sent. downloadAudioFile URL-decodes a recording link and fetches it through the base class using
 * the authorization key.
 */
package com.cyralor.onerx.service.repository.notification;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.service.pojo.KnowlarityC2CRequest;
import com.cyralor.onerx.service.pojo.KnowlarityResponse;
import com.cyralor.onerx.service.pojo.TwoWayCallResponse;
import com.cyralor.onerx.service.pojo.TwoWayCallResponseData;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Repository;

@Repository(KnowlarityRepository.BEAN_NAME)
public class KnowlarityRepository extends CommonC2CRepository {
    private static final Logger log = LogManager.getLogger(KnowlarityRepository.class);

    public static final String BEAN_NAME = "knowlarityRepository";

    /**
     * Fixed here, unlike the base class method, which takes its endpoint from per-vendor
     * configuration.
     */
    private static final String CLICK_TO_CALL_ENDPOINT = "https://kpi.knowlarity.com/Basic/v1/account/call/makecall";
    private static final String AUTHORIZATION_HEADER = "Authorization";
    private static final String X_API_KEY = "x-api-key";
    private static final String CONETENT_TYPE_HEADER = "content-type";

    @Value("${knowlarity.authorization.key}")
    private String authorizationKey;

    @Value("${knowlarity.api.key}")
    private String knowlarityApiKey;

    @Value("${knowlarity.sr.number}")
    private String srNumber;

    /**
     * Defaults to false when the property is absent. BooleanUtils.isTrue below also treats a null
     * value as false.
     */
    @Value("${c2c.call.disabled:false}")
    private Boolean callDisabled;

    /**
     * Initiate a knowlarity two way call.
     */
    public TwoWayCallResponse initiate2WayCalling(final KnowlarityC2CRequest knowlarityC2CRequest) {
        // Checked before the request is mutated or any network call is made. The caller receives a
        // success with a freshly generated UUID as the call id, shaped like a real call result.
        if(BooleanUtils.isTrue(callDisabled)) {
            return TwoWayCallResponse.builder()
                    .success(true)
                    .data(new TwoWayCallResponseData(UUID.randomUUID().toString()))
                    .build();
        }
        // Overwrites any number the caller set, changing the passed request object in place.
        knowlarityC2CRequest.setKNumber(srNumber);
        String twoWayCallBodyString;
        try {
            // Serialises through a copy of the mapper with NON_NULL inclusion, so fields left null
            // are omitted and the shared mapper is untouched.
            twoWayCallBodyString = objectMapper.copy().setSerializationInclusion(JsonInclude.Include.NON_NULL).writeValueAsString(knowlarityC2CRequest);
        } catch (final JsonProcessingException e) {
            log.error("Error while making knowalrity c2c calling", e);
            return TwoWayCallResponse.builder()
                    .success(false)
                    .message(e.getMessage())
                    .build();
        }
        log.debug("Call request for Knowlarity :" + knowlarityC2CRequest);
        final MediaType mediaType = MediaType.parse("application/json");
        final RequestBody body = RequestBody.create(mediaType, twoWayCallBodyString);
        // Both credential headers are always sent here, whatever their configured values.
        final Request request = new Request.Builder()
                .url(CLICK_TO_CALL_ENDPOINT)
                .method("POST", body)
                .addHeader(CONETENT_TYPE_HEADER, "application/json")
                .addHeader(AUTHORIZATION_HEADER, authorizationKey)
                .addHeader(X_API_KEY, knowlarityApiKey)
                .build();
        // Any transport exception is returned as a failed response with its message; the response
        // is closed once parsing ends.
        try (Response response = okHttpClient.newCall(request).execute()) {
            return process2WayCallingResponse(response);
        } catch (final Exception e) {
            log.error("Error while making knowalrity c2c calling", e);
            return TwoWayCallResponse.builder()
                    .success(false)
                    .message(e.getMessage())
                    .build();
        }
    }

    /**
     * Success is judged by a non-null success object in the body, not by the HTTP status, and its
     * call_id becomes the result id. Otherwise the error object supplies the message. A body with
     * neither object, or one that does not parse, ends in the catch with the exception message.
     */
    private TwoWayCallResponse process2WayCallingResponse(final Response response) {
        try {
            final String responseBody = response.body().string();
            log.info("Call Response : {}", responseBody);
            final KnowlarityResponse knowlarityResponse = objectMapper.readValue(responseBody, KnowlarityResponse.class);
            if (knowlarityResponse.getSuccess() != null) {
                return TwoWayCallResponse.builder()
                        .success(true)
                        .message(knowlarityResponse.getSuccess().getMessage())
                        .data(new TwoWayCallResponseData(knowlarityResponse.getSuccess().getCall_id()))
                        .build();
            } else {
                return TwoWayCallResponse.builder()
                        .success(false)
                        .message(knowlarityResponse.getError().getMessage())
                        .build();
            }
        } catch (final Exception e) {
            log.error("Error while parsing knowlarity 2 way call response", e);
            return TwoWayCallResponse.builder()
                    .success(false)
                    .message(e.getMessage())
                    .build();
        }
    }

    /**
     * Decodes the link once before fetching; URLDecoder also turns '+' into a space, so "a+b%2Fc"
     * becomes "a b/c".
     */
    public byte[] downloadAudioFile(String audioUrl) throws SystemException {
        try {
            audioUrl = URLDecoder.decode(audioUrl, StandardCharsets.UTF_8.name());
        } catch (final UnsupportedEncodingException ex) {

        }
        // Delegates to the base download with the authorization key as the only header, so the
        // result and failure handling are those of the base method.
        return downloadAudioFile(audioUrl, AUTHORIZATION_HEADER, authorizationKey);
    }

}
