/*
 * Sends prescription webhooks and file uploads to external HTTP endpoints and turns failures into
 * two exception types that drive Spring Retry. JSON payloads go through the injected RestTemplate,
 * and multipart or raw byte uploads go through the injected OkHttpClient. Each request gets the
 * auth headers from the Webhook config, plus an optional Authorization value. A 5xx status or a
 * transport error becomes SystemException, which the Retryable annotations retry using the
 * configured attempt count and delay. A 4xx becomes UserInputException, which is not retried and
 * reaches the caller on the first attempt.
 */
package com.cyralor.onerx.service.repository.notification;

import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.service.component.OnerxCacheManager;
import com.cyralor.onerx.service.pojo.Webhook;

import java.util.Map;

import javax.annotation.Resource;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.retry.annotation.Backoff;
import org.springframework.retry.annotation.Retryable;
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

@Component(WebhookAdapter.BEAN_NAME)
public class WebhookAdapter {
    private static final Logger log = LogManager.getLogger(WebhookAdapter.class);
    /**
     * Content type for every file part built here, whatever the caller's own content type is.
     */
    private static final String APPLICATION_OCTET_STREAM = "application/octet-stream";

    public static final String BEAN_NAME = "webhookAdapter";
    /**
     * Form field name for the optional file metadata part in uploadOrderedPrescription.
     */
    public static final String FILE_INFO_ATTRIBUTE_NAME = "fileInfo";
    /**
     * Appended to the order id to name the uploaded file, so order "A12" is sent as "A12.pdf".
     */
    public static final String PDF_EXTENTION = ".pdf";

    @Autowired
    private RestTemplate restTemplate;

    @Autowired
    public OkHttpClient okHttpClient;

    @Autowired
    private HttpComponentsClientHttpRequestFactory requestFactory;

    @Resource(name = "1rxCacheManager")
    private OnerxCacheManager onerxCacheManager;

    /**
     * Retries happen only for SystemException and only when the method is called through the
     * Spring bean. Returns true for a 2xx response. Error statuses that RestTemplate reports as
     * HttpStatusCodeException are sorted by status class below.
     */
    @Retryable(value = SystemException.class, maxAttemptsExpression = "${webhook.retry.max-attempts}", backoff = @Backoff(delayExpression = "${webhook.retry.delay.millis}"))
    public <T> boolean sendPrescriptionWebhookWithRetries(final String url, final String vendorId, final String signatureHeader,
            final T payload, final String orderIdSignature, final HttpMethod httpMethod, final Webhook webhookConfig,
            final String authorizationBearerToken)
            throws SystemException, UserInputException {

        try {
            log.info("sendPrescriptionWebhookWithRetries: Webhook event fired. (webhook={}, url={}, order signature={})", vendorId, url, orderIdSignature);
            HttpHeaders headers = new HttpHeaders();
            headers.add("x-1rx-signature", signatureHeader);

            // The order signature header is sent only when one is given; blank values are left
            // out.
            if (StringUtils.isNotBlank(orderIdSignature)) {
                headers.add("x-1rx-order-signature", orderIdSignature);
            }
            headers.add("Content-Type", "application/json");
            // Config headers are added before the bearer token, and add appends. An Authorization
            // entry in the config plus a token therefore sends two Authorization values.
            setAuthHeaders(headers, webhookConfig);

            if(StringUtils.isNotBlank(authorizationBearerToken)) {
                headers.add(HttpHeaders.AUTHORIZATION, authorizationBearerToken);
            }

            HttpEntity<T> entity = new HttpEntity<>(payload, headers);
            // Sets the HttpComponents factory on the shared template before each exchange, so that
            // this call uses it.
            restTemplate.setRequestFactory(requestFactory);
            ResponseEntity<String> response = restTemplate.exchange(url, httpMethod, entity, String.class);

            log.debug("Webhook endpoint return 2xx response, (is2xx={}, webhook={})", response.getStatusCode().is2xxSuccessful(), vendorId);
            return response.getStatusCode().is2xxSuccessful();
        } catch (HttpStatusCodeException e) {
            HttpStatus httpStatus = e.getStatusCode();
            String responseBody = e.getResponseBodyAsString();
            log.error("Webhook endpoint failed. (webhook={}). Retry count: {}, message", url, 3, e.getMessage());

            // A 5xx status becomes SystemException, which triggers another attempt after the
            // configured delay.
            if (httpStatus.is5xxServerError()) {
                log.error("Webhook endpoint return 5xx error, retry. (webhook={}, url={})", vendorId, url);
                throw new SystemException("Webhook endpoint return " + httpStatus.value() + " error. Response Body : " + responseBody);
            } else if (httpStatus.is4xxClientError()) {
                log.error("Webhook endpoint return 4xx error, retry. (webhook={}, url={})", vendorId, url);
                throw new UserInputException("Webhook endpoint return " + httpStatus.value() + " error.");
            }
        } catch (Exception e) {
            log.error("Error while sending prescription webhook. (url={}, vendorId={}, errorMessage={})", url, vendorId, e.getMessage());
            throw new SystemException("Webhook call failed. Error :" + e.getMessage());
        }
        // Reached only when an HttpStatusCodeException carries a status outside 4xx and 5xx, for
        // example 3xx.
        return false;
    }

    /**
     * Posts the bytes as a single multipart file part to the config's prescription-end URL through
     * OkHttp, with the same retry rules as the JSON webhook.
     */
    @Retryable(value = SystemException.class, maxAttemptsExpression = "${webhook.retry.max-attempts}", backoff = @Backoff(delayExpression = "${webhook.retry.delay.millis}"))
    public boolean uploadPrescriptionWebhookWithRetries(final Webhook webhookConfig, final String vendorId,
            final String filename, final byte[] payload, final String authorizationBearerToken)
            throws SystemException, UserInputException {
        log.info("uploadPrescriptionWebhookWithRetries: Webhook event fired. url:{} ", webhookConfig.getWebhookUrlForPrescriptionEnd());

        // The part name comes from the config and the file name is used as the caller gives it.
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(webhookConfig.getFileUploadAttributeName(), filename,
                        RequestBody.create(MediaType.parse(APPLICATION_OCTET_STREAM), payload))
                .build();

        Request.Builder requestBuilder = new Request.Builder()
                .url(webhookConfig.getWebhookUrlForPrescriptionEnd())
                .method(HttpMethod.POST.name(), body);
        setAuthHeaders(requestBuilder, webhookConfig);
        if(StringUtils.isNotBlank(authorizationBearerToken)) {
            requestBuilder.addHeader(HttpHeaders.AUTHORIZATION, authorizationBearerToken);
        }
        // Try-with-resources closes the response. For 4xx and 5xx the handler throws; any other
        // unsuccessful code, such as 3xx, returns false.
        try (Response response = okHttpClient.newCall(requestBuilder.build()).execute()) {
            if (!response.isSuccessful()) {
                log.error("Webhook endpoint failed. (webhook={})", webhookConfig.getWebhookUrlForPrescriptionEnd());
                handleOkHttpErrorResponse(response);
            }
            return response.isSuccessful();
        } catch (SystemException se) {
            throw se;
        } catch (UserInputException ue) {
            throw ue;
        } catch (Exception e) {
            log.error("Error while sending webhook. (url={}, vendorId={}, errorMessage={})",
                    webhookConfig.getWebhookUrlForPrescriptionEnd(), vendorId, e.getMessage(), e);
            throw new SystemException("Webhook call failed. Error :" + e.getMessage());
        }
    }

    /**
     * Uploads an order's file using the HTTP method from the config. The body is multipart when a
     * form field name is given and raw bytes otherwise. Retry rules match the other upload.
     */
    @Retryable(value = SystemException.class, maxAttemptsExpression = "${webhook.retry.max-attempts}",
            backoff = @Backoff(delayExpression = "${webhook.retry.delay.millis}"))
    public boolean uploadOrderedPrescription(final String url, final String orderId, final byte[] payload,
                                             final String contentType, final String fileUploadAttributeName,
                                             final Webhook webhookConfig, final String authorizationBearerToken, final String fileInfoPayload)
            throws SystemException, UserInputException {
        log.info("uploadOrderedPrescription: Webhook event fired. url:{} ", url);
        // Only the raw-body branch uses this media type; the multipart file part is always
        // octet-stream.
        MediaType mediaType = MediaType.parse(contentType);
        Request.Builder requestBuilder;
        if(StringUtils.isNotBlank(fileUploadAttributeName)) {
            MultipartBody.Builder bodyBuilder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart(fileUploadAttributeName, orderId + PDF_EXTENTION,
                            RequestBody.create(MediaType.parse(APPLICATION_OCTET_STREAM), payload));
            // File metadata is sent as a plain text form field next to the file, only when it is
            // non-blank.
            if(StringUtils.isNotBlank(fileInfoPayload)){
                bodyBuilder.addFormDataPart(FILE_INFO_ATTRIBUTE_NAME, fileInfoPayload);
            }
            RequestBody body = bodyBuilder.build();

            requestBuilder = new Request.Builder()
                    .url(url)
                    .method(webhookConfig.getFileUploadHttpMethod(), body);
        } else {
            // The raw body carries the caller's content type, and the same value is also added as
            // an explicit Content-Type header.
            RequestBody body = RequestBody.create(mediaType, payload);

            requestBuilder = new Request.Builder()
                    .url(url)
                    .method(webhookConfig.getFileUploadHttpMethod(), body)
                    .addHeader("Content-Type", contentType);
        }

        setAuthHeaders(requestBuilder, webhookConfig);
        if(StringUtils.isNotBlank(authorizationBearerToken)) {
            requestBuilder.addHeader(HttpHeaders.AUTHORIZATION, authorizationBearerToken);
        }
        try (Response response = okHttpClient.newCall(requestBuilder.build()).execute()) {
            if (!response.isSuccessful()) {
                log.error("Webhook endpoint failed. (webhook={})", url);
                handleOkHttpErrorResponse(response);
            }
            return response.isSuccessful();
        } catch (SystemException | UserInputException e) {
            throw e;
        } catch (Exception e) {
            log.error("Error while uploading file for order. (orderId={}, errorMessage={})", orderId, e.getMessage(), e);
            throw new SystemException("Webhook call failed. Error :" + e.getMessage());
        }
    }

    /**
     * Copies the config's auth headers into Spring headers. Entries with blank keys are skipped,
     * and a null value is sent as an empty string, so {"X-Key": null} becomes "X-Key: ". A null
     * map adds nothing.
     */
    private void setAuthHeaders(final HttpHeaders headers, final Webhook webhookConfig) {
        if (webhookConfig.getAuthHeaders() == null) {
            return;
        }

        for (Map.Entry<String, String> header : webhookConfig.getAuthHeaders().entrySet()) {
            if(StringUtils.isNotBlank(header.getKey())) {
                headers.add(header.getKey(), header.getValue() == null ? "" : header.getValue());
            }
        }
    }

    /**
     * Same rules as the HttpHeaders version, applied to an OkHttp request builder.
     */
    private void setAuthHeaders(final Request.Builder requestBuilder, final Webhook webhookConfig) {
        if (webhookConfig.getAuthHeaders() == null) {
            return;
        }

        for (Map.Entry<String, String> header : webhookConfig.getAuthHeaders().entrySet()) {
            if(StringUtils.isNotBlank(header.getKey())) {
                requestBuilder.addHeader(header.getKey(), header.getValue() == null ? "" : header.getValue());
            }
        }
    }

    /**
     * Builds an error message from the status and body, then chooses the exception by status class
     * using integer division. 503 / 100 = 5 gives SystemException, and 404 / 100 = 4 gives
     * UserInputException. Any other class, such as 302, returns normally.
     */
    private void handleOkHttpErrorResponse(final Response response) throws SystemException, UserInputException {
        int statusCode = response.code();
        String responseBody = "";

        // A failed body read, including a missing body, is only logged, so the status is still
        // classified with an empty body.
        try {
            responseBody = response.body().string();
        } catch (Exception e) {
            log.error("Error while reading error response body. {}", e.getMessage());
        }

        StringBuilder sb = new StringBuilder();
        sb.append("Webhook endpoint return ").append(statusCode).append(" error.");

        // The response body is added to the message only when it has visible text.
        if(StringUtils.isNotBlank(responseBody)) {
            sb.append(" ResponseBody : ").append(responseBody);
        }

        if(statusCode / 100 == 5) {
            throw new SystemException(sb.toString());
        } else if (statusCode / 100 == 4) {
            log.error("Webhook endpoint retrun 4xx. No retry");
            throw new UserInputException(sb.toString());
        }
    }
}
