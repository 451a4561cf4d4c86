/*
 * Shared HTTP plumbing for click-to-call vendors, published as a Spring repository bean that holds
 * the injected Jackson mapper and OkHttp client used by its subclasses. makeVendorSpeificC2C
 * serialises a request without null fields and posts it as JSON to the endpoint named in the
 * supplied configuration. It adds one configured auth header when present and maps the reply to a
 * TwoWayCallResponse. downloadAudioFile fetches a recording with one header and buffers it whole
 * in memory. Call failures come back as a failed response rather than an exception, whereas
 * download failures are raised as SystemException.
 */
package com.cyralor.onerx.service.repository.notification;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.service.pojo.TwoWayCallResponse;
import com.cyralor.onerx.service.pojo.TwoWayCallResponseData;
import com.cyralor.onerx.service.pojo.VendorC2CRequest;
import com.cyralor.onerx.service.pojo.VendorC2CResponse;
import com.cyralor.onerx.service.pojo.VendorClickToCallConfigurationDetails;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository(CommonC2CRepository.BEAN_NAME)
public class CommonC2CRepository {
    private static final Logger log = LogManager.getLogger(CommonC2CRepository.class);

    /**
     * Fixed bean name used by the annotation above, so other code can look the bean up by a known
     * string.
     */
    public static final String BEAN_NAME = "commonC2CRepository";

    /**
     * Shared by this class and its subclasses; every caller that needs different serialisation
     * settings works on a copy, so this instance keeps its configuration.
     */
    @Autowired
    public ObjectMapper objectMapper;

    /**
     * One client executes every outbound request here and in the subclasses, so its timeouts and
     * connection pool apply to all vendors.
     */
    @Autowired
    public OkHttpClient okHttpClient;

    /**
     * Sends a GET, the builder default when no method is set, with the single given header. Any
     * non-2xx status, I/O error or stream failure is logged and rethrown as SystemException, so a
     * caller gets either the full byte array or an exception, never a partial download.
     */
    protected byte[] downloadAudioFile(final String audioUrl, final String headerKey, final String headerValue) throws SystemException {
        final Request request = new Request.Builder()
                .url(audioUrl)
                .addHeader(headerKey, headerValue)
                .build();

        // Try-with-resources closes the response and releases its connection, but only after the
        // body has been read inside the block.
        try (Response response = okHttpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                // Thrown into the catch below, which also wraps it as SystemException.
                throw new IOException("Failed to download audio file: " + response);
            } else {
                final InputStream inputStream = response.body().byteStream();
                return convertInputStreamToByteArray(inputStream);
            }
        } catch (Exception e) {
            log.error("Something went wrong while download the file", e);
            throw new SystemException("Something went wrong while downloading the audio file");
        }
    }

    /**
     * Copies the stream in chunks of up to 1024 bytes until read returns -1. For example, a
     * 2500-byte body is often read as 1024, 1024 and 452 bytes and then returned as one 2500-byte
     * array. Closing a ByteArrayOutputStream has no effect, and the input stream is closed with
     * the response, not here.
     */
    private byte[] convertInputStreamToByteArray(final InputStream inputStream) throws IOException {
        try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
            final byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, bytesRead);
            }
            return byteArrayOutputStream.toByteArray();
        }
    }


    /**
     * Initiate a vendor specific two way call.
     */
    public TwoWayCallResponse makeVendorSpeificC2C(final VendorC2CRequest payload,
                                                   final VendorClickToCallConfigurationDetails callConfig) {
        // Jackson copy() gives a separate mapper, so the NON_NULL setting drops unset request
        // fields from this JSON only and leaves the shared mapper as it was.
        final ObjectMapper requestMapper = this.objectMapper.copy().setSerializationInclusion(JsonInclude.Include.NON_NULL);
        String twoWayCallBodyString;
        try {
            twoWayCallBodyString = requestMapper.writeValueAsString(payload);
        } catch (final JsonProcessingException e) {
            log.error("Error while making knowalrity c2c calling", e);
            return TwoWayCallResponse.builder()
                    .success(false)
                    .message(e.getMessage())
                    .build();
        }
        log.debug("Call request for vendor {}", callConfig.getVendorId());
        final MediaType mediaType = MediaType.parse("application/json");
        final RequestBody body = RequestBody.create(mediaType, twoWayCallBodyString);
        final Request.Builder requestBuilder =
                new Request
                        .Builder()
                        .url(callConfig.getVendorC2cEndPoint())
                        .method("POST", body)
                        .addHeader("content-type", "application/json");
        // The auth header is added only when its configured name is non-blank. The value is sent
        // exactly as configured.
        if (StringUtils.isNotBlank(callConfig.getAuthorizationHeaderName())) {
            requestBuilder.addHeader(callConfig.getAuthorizationHeaderName(), callConfig.getAuthorizationHeaderValue());
        }
        // Transport failures become a failed response carrying the exception message; the response
        // is closed after parsing finishes.
        try (final Response response = okHttpClient.newCall(requestBuilder.build()).execute()) {
            return processVendorSpeific2WayCallingResponse(response, callConfig.getVendorId());
        } catch (final Exception e) {
            log.error("Error while making knowalrity c2c calling", e);
            return TwoWayCallResponse.builder()
                    .success(false)
                    .message(e.getMessage())
                    .build();
        }
    }

    /**
     * Success depends on whether the parsed body has a data object, not on the HTTP status. A 500
     * reply whose body still contains data is reported as successful with that uuid. Without data,
     * the message comes from the error object. A body that fails to parse, or that has neither
     * object, ends in the catch and returns the exception message.
     */
    private TwoWayCallResponse processVendorSpeific2WayCallingResponse(final Response response, final String vendorId) {
        try {
            final String responseBody = response.body().string();
            log.info("Call Response : {}", responseBody);
            final VendorC2CResponse vendorC2CResponse = objectMapper.readValue(responseBody, VendorC2CResponse.class);
            if (vendorC2CResponse.getData() != null) {
                return TwoWayCallResponse.builder()
                        .success(true)
                        .message("Call Successful")
                        .data(new TwoWayCallResponseData(vendorC2CResponse.getData().getUuid()))
                        .build();
            } else {
                return TwoWayCallResponse.builder()
                        .success(false)
                        .message(vendorC2CResponse.getError().getMessage())
                        .build();
            }
        } catch (final Exception e) {
            log.error("Error while parsing vendor specific  way call response for vendorId {}", vendorId, e);
            return TwoWayCallResponse.builder()
                    .success(false)
                    .message(e.getMessage())
                    .build();
        }
    }


}
