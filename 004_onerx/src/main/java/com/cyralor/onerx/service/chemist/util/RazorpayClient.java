/*
 * Creates Razorpay payment orders over its REST API and verifies the payment signatures sent back
 * to the client. Credentials arrive through Spring properties, are passed through AesUtil.decrypt
 * once after injection, and are held in plain fields that every later call reads. isConfigured
 * gates both operations: createOrder throws when credentials are absent, while verifySignature
 * returns false. HTTP goes through a shared OkHttpClient, and JSON goes through a shared Jackson
 * ObjectMapper.
 */
package com.cyralor.onerx.service.chemist.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.service.util.AesUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Minimal Razorpay orders + signature verification via REST (no SDK).
 * <p>Enable by configuring {@code razorpay.key.id} and {@code razorpay.key.secret}.
 * Without keys, {@link #isConfigured()} is false.
 */
@Component
public class RazorpayClient {

    private static final Logger log = LogManager.getLogger(RazorpayClient.class);
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    @Value("${razorpay.orders.endpoint:https://api.razorpay.com/v1/orders}")
    private String ORDERS_URL;

    private final OkHttpClient http = new OkHttpClient();
    private final ObjectMapper mapper = new ObjectMapper();

    @Value("${razorpay.key.id:}")
    private String configuredKeyId;

    @Value("${razorpay.key.secret:}")
    private String configuredKeySecret;

    /**
     * Decrypted credentials filled by resolveCredentials; they stay null until that hook has run,
     * which makes isConfigured false.
     */
    private String keyId;
    private String keySecret;

    /** Key id and secret are configured encrypted — decrypt once on startup so runtime usage is plain. */
    @PostConstruct
    void resolveCredentials() {
        this.keyId = AesUtil.decrypt(configuredKeyId);
        this.keySecret = AesUtil.decrypt(configuredKeySecret);
    }

    public String getKeyId() {
        return keyId;
    }

    /**
     * Checks the decrypted values rather than the raw properties, so a key that decrypts to blank
     * counts as unconfigured.
     */
    public boolean isConfigured() {
        return StringUtils.isNotBlank(keyId) && StringUtils.isNotBlank(keySecret);
    }

    /**
     * @param amountInr amount in rupees (paise = amount * 100)
     * @return Razorpay order_id
     */
    public String createOrder(final BigDecimal amountInr, final String receipt) throws SystemException, UserInputException {
        if (!isConfigured()) throw new SystemException("Razorpay not configured");
        // Null, zero and negative amounts are rejected as user errors, unlike missing
        // configuration, which is a system error.
        if (amountInr == null || amountInr.signum() <= 0) throw new UserInputException("Amount must be positive");
        // Converts rupees to whole paise, rounding half up; for example 12.345 becomes 1234.5 and
        // then 1235.
        long paise = amountInr.multiply(new BigDecimal(100)).setScale(0, RoundingMode.HALF_UP).longValue();
        Map<String, Object> body = new HashMap<>();
        body.put("amount", paise);
        body.put("currency", "INR");
        body.put("receipt", receipt);
        body.put("payment_capture", 1);
        try {
            String json = mapper.writeValueAsString(body);
            // HTTP Basic credentials built as Base64 of "keyId:keySecret".
            String auth = "Basic " + Base64.getEncoder().encodeToString((keyId + ":" + keySecret).getBytes(StandardCharsets.UTF_8));
            Request req = new Request.Builder()
                    .url(ORDERS_URL)
                    .header("Authorization", auth)
                    .post(RequestBody.create(JSON, json))
                    .build();
            // try-with-resources closes the response and its connection even when a failure below
            // throws.
            try (Response resp = http.newCall(req).execute()) {
                String respBody = bodyAsString(resp.body());
                // The response body is read before the status check so that failed calls can log
                // what the server returned.
                if (!resp.isSuccessful()) {
                    log.error("Razorpay order create failed status={} body={}", resp.code(), respBody);
                    throw new SystemException("Razorpay create order failed: HTTP " + resp.code());
                }
                @SuppressWarnings("unchecked")
                Map<?, ?> parsed = mapper.readValue(respBody, Map.class);
                // Only the order id is taken from the response; other fields are ignored, and a
                // missing id counts as a failure.
                Object id = parsed.get("id");
                if (id == null) throw new SystemException("Razorpay response missing id");
                return id.toString();
            }
        } catch (IOException e) {
            throw new SystemException("Razorpay error: " + e.getMessage());
        }
    }

    /**
     * Verify {@code razorpay_signature} = HMAC_SHA256(key_secret, order_id + "|" + payment_id).
     */
    public boolean verifySignature(final String orderId, final String paymentId, final String signature) {
        // Without credentials or a signature there is nothing to check against, so verification
        // fails closed rather than throwing.
        if (!isConfigured() || StringUtils.isBlank(signature)) return false;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(keySecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            // The signed message is orderId, a pipe, then paymentId; a null id is concatenated as
            // the text "null".
            byte[] digest = mac.doFinal((orderId + "|" + paymentId).getBytes(StandardCharsets.UTF_8));
            String expectedHex = toHex(digest);
            // Both sides are lowercased so hex case does not matter, and the bytes are compared
            // with MessageDigest.isEqual.
            return MessageDigest.isEqual(expectedHex.toLowerCase().getBytes(StandardCharsets.UTF_8),
                    signature.toLowerCase().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            log.error("Razorpay signature verify failed: {}", e.getMessage());
            return false;
        }
    }

    private String bodyAsString(final ResponseBody body) throws IOException {
        // A missing body is treated as empty text; calling string() consumes the body, so it may
        // be read only once.
        return body == null ? "" : body.string();
    }

    private static String toHex(final byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        // Masking with 0xff makes negative bytes print as two hex digits, for example -1 as "ff",
        // so a 32-byte digest gives 64 characters.
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
